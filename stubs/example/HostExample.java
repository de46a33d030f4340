// Example host, not part of the mod: does what the game and the loader would, then arms and
// starts one challenge as the rest of the mod would, and ticks the client until it is over.
package example;

import com.example.rankinglog.ChallengeTimeAttackManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_746;

public final class HostExample {

    private HostExample() {}

    /** 인자: 트랙, 상대방, 기록 시간(ms), 모드 CSV, 그리고 레이스 직전에 감지된 트랙과 모드. */
    public static void main(String[] args) throws Exception {
        if (args.length != 6) {
            System.out.println("usage: <track> <opponent> <time ms> <modes csv> <track seen> <modes seen>");
            return;
        }
        class_310 client = new class_310(new class_746(), new class_315());
        initClientEntrypoints();

        ChallengeTimeAttackManager.arm(args[0], args[1], Long.parseLong(args[2]), null, args[3]);
        ChallengeTimeAttackManager.updatePreRaceSnapshot(args[4], args[5]);
        ChallengeTimeAttackManager.onRaceStart();
        if (!ChallengeTimeAttackManager.isRunning()) {
            return; // the start was refused
        }

        class_304 sneak = client.field_1690.field_1832;
        boolean pressed = false;
        for (long tick = 0; ; tick++) {
            if (ChallengeTimeAttackManager.isRunning() && tick % 20 == 0) {
                System.out.printf("[TIMER] %d ms left (%.2f)%n", ChallengeTimeAttackManager.getRemainingMillis(),
                        ChallengeTimeAttackManager.getRemainingFraction());
            }
            Thread.sleep(50L); // 20 ticks a second
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            if (sneak.isPressed() != pressed) {
                pressed = !pressed;
                System.out.println("[KEY] sneak " + (pressed ? "pressed" : "released"));
                if (!pressed) {
                    return;
                }
            }
        }
    }

    /** 로더처럼 fabric.mod.json 의 "client" 진입점을 각각 생성하고 초기화합니다. */
    public static void initClientEntrypoints() throws Exception {
        try (Reader in = new InputStreamReader(
                HostExample.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entry : JsonParser.parseReader(in).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
        }
    }
}
