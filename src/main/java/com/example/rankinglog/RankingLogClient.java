package com.example.rankinglog;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * 모드의 클라이언트 진입점입니다.
 * 매 클라이언트 틱이 끝날 때 {@link ChallengeTimeAttackManager#tick()} 을 호출해
 * 카운트다운 종료와 웅크리기 해제를 처리합니다.
 */
@Environment(EnvType.CLIENT)
public final class RankingLogClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> ChallengeTimeAttackManager.tick());
    }
}
