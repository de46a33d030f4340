package com.example.rankinglog;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * "도전 타임어택" 모드를 관리합니다.
 *
 * 흐름:
 *  1. {@link #arm} 으로 도전을 등록 (ARMED)
 *  2. 레이스 시작 시 {@link #onRaceStart()} 가 사전 스냅샷의 트랙/모드를
 *     도전 데이터와 대조해 일치하면 카운트다운을 시작 (RUNNING)
 *  3. 카운트다운 안에 완주하면 FINISHED, 시간 초과나 실패 시 다시 ARMED
 *
 * 이 클래스는 정적 상태를 관리하므로 동일한 시점에는
 * 하나의 도전만 활성화됩니다.
 */
@Environment(EnvType.CLIENT)
public final class ChallengeTimeAttackManager {

    private ChallengeTimeAttackManager() {}

    @Environment(EnvType.CLIENT)
    public enum State {
        /** 도전이 등록되지 않은 기본 상태 */
        IDLE,
        /** 도전이 등록되어 레이스 시작을 기다리는 상태 */
        ARMED,
        /** 레이스가 도전 조건과 일치하여 진행 중 */
        RUNNING,
        /** 진행 중이던 도전의 레이스가 끝난 상태 */
        FINISHED
    }

    private static volatile State state = State.IDLE;

    private static String armedTrack = null;
    private static String armedModesCsv = null;
    private static String opponentName = null;
    private static long opponentTimeMillis = -1L;
    private static String opponentTimeStr = null;

    /**
     * {@link #updatePreRaceSnapshot} 으로 저장된
     * 레이스 시작 직전의 트랙/모드 정보.
     */
    private static String lastKnownTrack = null;
    private static String lastKnownModesCsv = null;

    /** 레이스 시작 시의 타임스탬프 (System.currentTimeMillis 기반). */
    private static long runningStartMs = -1L;
    /** 제한 시간 (상대방의 기록 시간). */
    private static long runningDurationMs = -1L;

    /** 자동으로 누른 웅크리기 키를 뗄 시각. -1 이면 예약 없음. */
    private static long autoSneakReleaseAtMs = -1L;

    /**
     * 도전을 생성하고 ARMED 상태로 전환합니다.
     *
     * @param track              로그에 기록된 트랙 이름
     * @param opponentName       상대방 (로그 기록자) 이름
     * @param opponentTimeMillis 상대방의 기록 시간 (밀리초)
     * @param opponentTimeStr    표시용 시간 문자열 (예: "01:23.456")
     * @param modesCsv           로그에 기록된 게임 모드 CSV
     */
    public static synchronized void arm(String track, String opponentName, long opponentTimeMillis,
                                        String opponentTimeStr, String modesCsv) {
        if (track == null || track.isBlank() || opponentName == null || opponentTimeMillis <= 0) {
            return;
        }
        // Only the track is normalized for matching; the message below shows the raw text.
        armedTrack = normalize(track);
        armedModesCsv = modesCsv;
        ChallengeTimeAttackManager.opponentName = opponentName;
        ChallengeTimeAttackManager.opponentTimeMillis = opponentTimeMillis;
        ChallengeTimeAttackManager.opponentTimeStr = opponentTimeStr;
        state = State.ARMED;
        runningStartMs = -1L;
        runningDurationMs = -1L;
        // Clears snapshots left over from an earlier challenge so they cannot match this one.
        lastKnownTrack = null;
        lastKnownModesCsv = null;

        notify("§d[도전 타임어택] §f'§e" + track + "§f' 트랙(모드: §e" + describeModes(modesCsv)
                + "§f)에서 §b" + opponentName + "§f 님의 기록(§a"
                + (opponentTimeStr != null ? opponentTimeStr : formatMillis(opponentTimeMillis))
                + "§f)에 도전합니다. 같은 트랙 & 같은 모드로 레이스를 시작하세요!");
    }

    /** 진행 중인 도전을 포기하거나 해제합니다. */
    public static synchronized void cancel() {
        if (state == State.IDLE) {
            return;
        }
        state = State.IDLE;
        armedTrack = null;
        armedModesCsv = null;
        opponentName = null;
        opponentTimeMillis = -1L;
        opponentTimeStr = null;
        lastKnownTrack = null;
        lastKnownModesCsv = null;
        runningStartMs = -1L;
        runningDurationMs = -1L;
    }

    public static synchronized boolean isArmed() {
        return state == State.ARMED;
    }

    /**
     * 현재 도전 중인 (트랙, 상대방) 조합과 일치하는지 확인합니다.
     * 기록 시간은 비교 대상에 포함되지 않습니다.
     */
    public static synchronized boolean isArmedMatch(String track, String player) {
        if (state != State.ARMED || track == null || player == null
                || armedTrack == null || opponentName == null) {
            return false;
        }
        // Stored tracks are already normalized, so the caller's track is normalized too. Both
        // comparisons ignore case.
        return normalize(track).equalsIgnoreCase(armedTrack)
                && player.equalsIgnoreCase(opponentName);
    }

    /**
     * 완전한 도전 키(트랙 + 플레이어 + 기록 시간)가 일치하는지 확인합니다.
     */
    public static synchronized boolean isArmedMatch(String track, String player, long timeMillis) {
        if (!isArmedMatch(track, player)) {
            return false;
        }
        // The time must match exactly to the millisecond.
        return timeMillis == opponentTimeMillis;
    }

    /**
     * 레이스 시작 전에 감지된 트랙/모드 값을 스냅샷으로 저장해 두었다가
     * 레이스 시작 시 비교합니다.
     */
    public static synchronized void updatePreRaceSnapshot(String trackRaw, String modesCsv) {
        // Snapshots are only taken while ARMED, so values seen before arm() or during a run are
        // never compared at the next start.
        if (state != State.ARMED) {
            return; // ARMED 상태에서만 스냅샷을 저장
        }
        String norm = normalize(trackRaw);
        // A blank track keeps the last non-blank one. The modes are always replaced, even with
        // null, which later compares as "no modes".
        if (!norm.isEmpty()) {
            lastKnownTrack = norm;
        }
        lastKnownModesCsv = modesCsv;
    }

    /**
     * 레이스 시작이 감지되었을 때 호출합니다.
     * 사전 스냅샷의 트랙/모드와 도전 데이터를 대조해
     * 일치하면 도전 모드로 전환합니다.
     */
    public static synchronized void onRaceStart() {
        if (state != State.ARMED) {
            return;
        }
        if (armedTrack == null) {
            return; // 상태가 불완전함
        }
        // The snapshot is taken and cleared before any check, so each one is used for at most one
        // start. A retry after onRaceFail needs a fresh updatePreRaceSnapshot.
        String detectedTrack = lastKnownTrack;
        String detectedModesCsv = lastKnownModesCsv;
        lastKnownTrack = null;
        lastKnownModesCsv = null;

        if (detectedTrack == null || detectedTrack.isEmpty()) {
            notify("§c[도전 타임어택] §f트랙 정보를 확인하지 못해 도전이 취소되었습니다.");
            // A mismatch drops the challenge entirely (IDLE), unlike a timeout or failure, which
            // keep it ARMED.
            cancel();
            return;
        }

        boolean trackMatch = detectedTrack.equalsIgnoreCase(armedTrack);
        boolean modeMatch = modesEqual(detectedModesCsv, armedModesCsv);

        if (!trackMatch || !modeMatch) {
            String reason = !trackMatch ? "트랙이 다릅니다" : "게임 모드가 다릅니다";
            notify("§c[도전 타임어택] §f" + reason + ". 도전이 취소되었습니다.");
            cancel();
            return;
        }

        state = State.RUNNING;
        runningStartMs = System.currentTimeMillis();
        runningDurationMs = opponentTimeMillis;
        notify("§d[도전 타임어택] §f카운트다운 시작! §b" + opponentName
                + "§f의 기록이 다 되기 전에 결승선을 통과하세요!");
    }

    /**
     * 레이스 종료 시 호출합니다.
     * 진행 중이던 도전은 FINISHED 로, 대기 중이던 도전은 IDLE 로 전환합니다.
     */
    public static synchronized void onRaceEnd() {
        if (state == State.RUNNING) {
            // FINISHED keeps the opponent data. Only arm() or cancel() changes it.
            state = State.FINISHED;
        } else if (state == State.ARMED) {
            // 레이스 시작을 감지하지 못한 채 레이스가 끝남 → IDLE 로 전환
            state = State.IDLE;
        }
        runningStartMs = -1L;
    }

    /**
     * 레이스 실패 시 호출합니다.
     * 동일한 트랙/모드로 다시 ARMED 상태로 복귀합니다 — 연속 도전 가능.
     */
    public static synchronized void onRaceFail() {
        if (state == State.RUNNING) {
            // 동일 트랙 & 동일 모드로 다시 도전 가능하도록 ARMED로 복귀
            state = State.ARMED;
            runningStartMs = -1L;
            runningDurationMs = -1L;
            notify("§d[도전 타임어택] §f완주에 실패했습니다. 같은 트랙에서 다시 도전할 수 있습니다!");
        }
    }

    // === 상태 조회 ===

    public static synchronized boolean isRunning() {
        return state == State.RUNNING;
    }

    public static synchronized String getOpponentName() {
        return opponentName;
    }

    public static synchronized String getArmedTrack() {
        return armedTrack;
    }

    /**
     * 현재 남은 시간(밀리초)을 반환합니다.
     * 도전이 진행 중이 아니면 -1.
     */
    public static synchronized long getRemainingMillis() {
        if (state != State.RUNNING) {
            return -1L;
        }
        long elapsed = System.currentTimeMillis() - runningStartMs;
        // Clamped at 0 once time runs out. If the clock steps backwards, elapsed goes negative and
        // the result can exceed the duration.
        return Math.max(0L, runningDurationMs - elapsed);
    }

    /**
     * 진행 중인 도전의 {@code 남은 시간 / 전체 시간} 비율(0.0~1.0)을 반환합니다.
     * 도전이 진행 중이 아니면 0.
     */
    public static synchronized float getRemainingFraction() {
        // Also guards the division below against a zero duration.
        if (state != State.RUNNING || runningDurationMs <= 0L) {
            return 0f;
        }
        long remaining = getRemainingMillis();
        // Clamped because getRemainingMillis can exceed the duration, as noted above.
        return Math.max(0f, Math.min(1f, (float) remaining / runningDurationMs));
    }

    /**
     * 매 틱 호출되는 루프입니다. RUNNING 중 카운트다운이 끝났으면
     * 시간 초과를 알리고 ARMED 상태로 복귀시키며, 예약된 웅크리기 해제도 처리합니다.
     */
    public static void tick() {
        State currentState;
        // The state is read under the lock, but the remaining time and the switch back to ARMED
        // are handled separately. Between these steps onRaceEnd, onRaceFail or cancel may have
        // changed the state, so the block below checks again before overwriting it.
        synchronized (ChallengeTimeAttackManager.class) {
            currentState = state;
        }
        if (currentState == State.RUNNING) {
            long remaining = getRemainingMillis();
            if (remaining <= 0L) {
                boolean shouldTrigger = false;
                synchronized (ChallengeTimeAttackManager.class) {
                    if (state == State.RUNNING) {
                        state = State.ARMED;
                        runningStartMs = -1L;
                        runningDurationMs = -1L;
                        shouldTrigger = true;
                    }
                }
                // The message and the key press run outside the lock so that no client calls
                // happen while the class monitor is held.
                if (shouldTrigger) {
                    notify("§d[도전 타임어택] §f제한 시간이 종료되었습니다. 같은 트랙에서 다시 도전할 수 있습니다!");
                    triggerAutoSneakExit();
                }
            }
        }
        // This runs on every tick, whatever the state, so a release scheduled just before a cancel
        // still happens. It takes effect on the first tick at or after the 300 ms mark.
        releaseAutoSneakIfDue();
    }

    /**
     * 제한 시간이 끝났을 때 웅크리기 키를 자동으로 눌러 트랙에서 나가게 합니다.
     * 키는 {@link #releaseAutoSneakIfDue} 에서 약 300ms 뒤에 해제됩니다.
     */
    private static void triggerAutoSneakExit() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client == null) {
            return;
        }
        if (client.field_1724 != null) {
            client.field_1724.method_7353(
                    net.minecraft.class_2561.method_43470(
                            "§c[도전 타임어택] §f제한 시간 종료! 자동으로 웅크리기를 눌러 트랙에서 나갑니다."),
                    false);
        }
        if (client.field_1690 != null && client.field_1690.field_1832 != null) {
            client.field_1690.field_1832.method_23481(true);
            autoSneakReleaseAtMs = System.currentTimeMillis() + 300L;
        }
    }

    /**
     * 예약된 해제 시각이 지나면 {@link #triggerAutoSneakExit} 으로
     * 눌린 웅크리기 키를 뗍니다.
     */
    private static void releaseAutoSneakIfDue() {
        if (autoSneakReleaseAtMs <= 0L) {
            return;
        }
        if (System.currentTimeMillis() < autoSneakReleaseAtMs) {
            return;
        }
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client != null && client.field_1690 != null && client.field_1690.field_1832 != null) {
            client.field_1690.field_1832.method_23481(false);
        }
        autoSneakReleaseAtMs = -1L;
    }

    private static void notify(String msg) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            client.field_1724.method_7353(net.minecraft.class_2561.method_43470(msg), false);
        }
    }

    // === 내부 유틸 ===

    private static String normalize(String s) {
        if (s == null) {
            return "";
        }
        // Collapses whitespace runs into one space, so " A\n  B " becomes "A B".
        return s.replace("\n", " ").replaceAll("\\s+", " ").trim();
    }

    private static java.util.Set<String> parseModesSet(String csv) {
        // A TreeSet makes order and duplicates irrelevant, so "B, A,A" equals "A,B". Entries equal
        // to "없음" count as no mode.
        java.util.Set<String> set = new java.util.TreeSet<>();
        if (csv == null) {
            return set;
        }
        String trimmed = csv.trim();
        if (trimmed.isEmpty() || trimmed.equals("없음")) {
            return set;
        }
        for (String part : trimmed.split(",")) {
            String p = part.trim();
            if (!p.isEmpty() && !p.equals("없음")) {
                set.add(p);
            }
        }
        return set;
    }

    private static boolean modesEqual(String csvA, String csvB) {
        return parseModesSet(csvA).equals(parseModesSet(csvB));
    }

    private static String describeModes(String csv) {
        java.util.Set<String> set = parseModesSet(csv);
        // The modes are listed in sorted order, not in input order.
        return set.isEmpty() ? "없음" : String.join(", ", set);
    }

    private static String formatMillis(long millis) {
        if (millis < 0) {
            return "00:00.000";
        }
        // Example: 83456 ms gives 1 min, 23 s, 456 ms, shown as "01:23.456". Minutes beyond 99
        // print with more digits.
        long m = millis / 60000;
        long sec = (millis % 60000) / 1000;
        long ms = millis % 1000;
        return String.format("%02d:%02d.%03d", m, sec, ms);
    }
}
