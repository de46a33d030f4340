/*
 * Runs the mod's client entrypoint through END_CLIENT_TICK and checks that a tick after the time
 * limit ends the countdown. That tick rearms the challenge, posts a timeout line and presses
 * sneak, and a later tick releases the key.
 */
package com.example.rankinglog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.HostExample;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;

class RankingLogClientTest {

    @Test
    void clientTickEndsTheCountdownAndPressesThenReleasesSneak() throws Exception {
        class_310 client = new class_310(new class_746(), new class_315());
        class_304 sneak = client.field_1690.field_1832;
        ChallengeTimeAttackManager.cancel();
        // This creates each "client" entrypoint listed in fabric.mod.json and initializes it,
        // which registers the tick listener.
        HostExample.initClientEntrypoints();

        ChallengeTimeAttackManager.arm("Sky Loop", "Steve", 20, null, "A");
        ChallengeTimeAttackManager.updatePreRaceSnapshot("Sky Loop", "A");
        ChallengeTimeAttackManager.onRaceStart();
        assertTrue(ChallengeTimeAttackManager.isRunning());
        // The sleep lasts 40 ms against a 20 ms limit, so the next tick sees the time as expired.
        Thread.sleep(40L);

        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        assertTrue(ChallengeTimeAttackManager.isArmed());
        assertTrue(client.field_1724.chat.stream().anyMatch(line -> line.contains("제한 시간이 종료되었습니다")));
        assertTrue(sneak.isPressed());

        // The wait gives the next tick time to release sneak. The test does not fix the exact time
        // the key is held.
        Thread.sleep(310L);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        assertFalse(sneak.isPressed());
    }
}
