/*
 * Tests of the challenge life cycle in ChallengeTimeAttackManager: arming with a track, opponent,
 * record time and modes, checking the pre-race snapshot when a race starts, and what race end and
 * race failure do. The manager is driven only through static calls, so its state carries from one
 * call to the next and from one test to another. Each test starts from a new client whose player
 * collects chat lines, resets the manager, and then checks the state queries and the last chat
 * line.
 */
package com.example.rankinglog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChallengeTimeAttackManagerTest {

    private List<String> chat;

    @BeforeEach
    void setUp() {
        // Building the client makes it the running instance, and each test reads chat from its new
        // player's list, which starts empty.
        chat = new class_310(new class_746(), new class_315()).field_1724.chat;
        // The manager keeps its state between tests, so any challenge left over from an earlier
        // test is dropped here.
        ChallengeTimeAttackManager.cancel();
    }

    private String lastChat() {
        // This throws on an empty list, so callers use it only after a call that posts a line.
        return chat.get(chat.size() - 1);
    }

    private void armAndStart() {
        // The snapshot differs from the armed values only by case, whitespace and mode order, so
        // the start is expected to be accepted.
        ChallengeTimeAttackManager.arm("Sky Loop", "Steve", 60000, "01:00.000", "A,B");
        ChallengeTimeAttackManager.updatePreRaceSnapshot(" sky  loop ", "B, A");
        ChallengeTimeAttackManager.onRaceStart();
    }

    @Test
    void armNoticeNamesRawTrackSortedModesOpponentAndTime() {
        // The notice shows the track exactly as given, with its leading and doubled spaces. The
        // modes "B, A,A" lose the duplicate and are sorted to "A, B", and 83456 ms shows as
        // 01:23.456 because no display text is passed.
        ChallengeTimeAttackManager.arm(" Sky  Loop", "Steve", 83456, null, "B, A,A");
        assertTrue(ChallengeTimeAttackManager.isArmed());
        assertTrue(lastChat().contains("'§e Sky  Loop§f' 트랙(모드: §eA, B§f)에서 §bSteve§f 님의 기록(§a01:23.456§f)"),
                lastChat());

        // A display string given to arm is shown as is, and null modes show as 없음.
        ChallengeTimeAttackManager.arm("Sky Loop", "Alex", 1000, "0:01", null);
        assertTrue(lastChat().contains("(모드: §e없음§f)에서 §bAlex§f 님의 기록(§a0:01§f)"), lastChat());
    }

    @Test
    void armIgnoresBlankTrackMissingOpponentOrNoTime() {
        // Each call is rejected on its own: a blank track, a null opponent and a zero time each
        // leave the manager unarmed and post nothing.
        ChallengeTimeAttackManager.arm("  ", "Steve", 1000, null, "A");
        ChallengeTimeAttackManager.arm("Sky Loop", null, 1000, null, "A");
        ChallengeTimeAttackManager.arm("Sky Loop", "Steve", 0, null, "A");
        assertFalse(ChallengeTimeAttackManager.isArmed());
        assertTrue(chat.isEmpty());
    }

    @Test
    void cancelDropsTheChallenge() {
        ChallengeTimeAttackManager.arm("Sky Loop", "Steve", 1000, null, "A");
        ChallengeTimeAttackManager.cancel();
        assertFalse(ChallengeTimeAttackManager.isArmed());
        assertFalse(ChallengeTimeAttackManager.isArmedMatch("Sky Loop", "Steve"));
        assertNull(ChallengeTimeAttackManager.getArmedTrack());
    }

    @Test
    void armedMatchIgnoresWhitespaceRunsAndCaseAndNeedsTheExactTime() {
        ChallengeTimeAttackManager.arm("Sky  Loop", "Steve", 1000, null, "A");
        // Matching trims, collapses runs of whitespace (including a newline) and ignores case,
        // while a different word still fails.
        assertTrue(ChallengeTimeAttackManager.isArmedMatch(" sky\n loop ", "STEVE"));
        assertFalse(ChallengeTimeAttackManager.isArmedMatch("Sky Loops", "Steve"));
        assertFalse(ChallengeTimeAttackManager.isArmedMatch("Sky Loop", "Alex"));
        // The overload that takes a time needs the exact value, so 1001 fails against 1000.
        assertTrue(ChallengeTimeAttackManager.isArmedMatch("Sky Loop", "Steve", 1000));
        assertFalse(ChallengeTimeAttackManager.isArmedMatch("Sky Loop", "Steve", 1001));

        ChallengeTimeAttackManager.updatePreRaceSnapshot("Sky Loop", "A");
        ChallengeTimeAttackManager.onRaceStart();
        // Once the race starts, the challenge no longer counts as armed.
        assertFalse(ChallengeTimeAttackManager.isArmedMatch("Sky Loop", "Steve"));
    }

    @Test
    void raceStartWithTheSameTrackAndModesRunsTheCountdown() {
        armAndStart();
        assertTrue(ChallengeTimeAttackManager.isRunning());
        assertTrue(lastChat().contains("카운트다운 시작! §bSteve"), lastChat());

        // Time passes between the start and these reads, so only the ranges are checked.
        long remaining = ChallengeTimeAttackManager.getRemainingMillis();
        float fraction = ChallengeTimeAttackManager.getRemainingFraction();
        assertTrue(remaining > 0 && remaining <= 60000, "remaining " + remaining);
        assertTrue(fraction > 0f && fraction <= 1f, "fraction " + fraction);
    }

    @Test
    void raceStartIsRefusedOnAnotherTrackOtherModesOrNoSnapshot() {
        ChallengeTimeAttackManager.arm("Sky Loop", "Steve", 1000, null, "A,B");
        ChallengeTimeAttackManager.updatePreRaceSnapshot("Sea Loop", "A,B");
        assertRefused("트랙이 다릅니다");

        ChallengeTimeAttackManager.arm("Sky Loop", "Steve", 1000, null, "A,B");
        ChallengeTimeAttackManager.updatePreRaceSnapshot("Sky Loop", "A");
        assertRefused("게임 모드가 다릅니다");

        ChallengeTimeAttackManager.arm("Sky Loop", "Steve", 1000, null, "A,B");
        ChallengeTimeAttackManager.updatePreRaceSnapshot("Sky Loop", "A,B");
        // Arming again drops the snapshot taken for the earlier challenge.
        ChallengeTimeAttackManager.arm("Sky Loop", "Steve", 1000, null, "A,B");
        assertRefused("트랙 정보를 확인하지 못해");
    }

    /**
     * A refused start leaves the manager neither running nor armed. The time queries then return
     * -1 and 0.
     */
    private void assertRefused(String reason) {
        ChallengeTimeAttackManager.onRaceStart();
        assertFalse(ChallengeTimeAttackManager.isRunning());
        assertFalse(ChallengeTimeAttackManager.isArmed());
        assertTrue(lastChat().contains(reason), lastChat());
        assertEquals(-1L, ChallengeTimeAttackManager.getRemainingMillis());
        assertEquals(0f, ChallengeTimeAttackManager.getRemainingFraction());
    }

    @Test
    void raceEndFinishesARunAndDropsAnArmedChallenge() {
        armAndStart();
        ChallengeTimeAttackManager.onRaceEnd();
        assertFalse(ChallengeTimeAttackManager.isRunning());
        assertFalse(ChallengeTimeAttackManager.isArmed());
        // The opponent's name can still be read after the run has finished.
        assertEquals("Steve", ChallengeTimeAttackManager.getOpponentName());

        ChallengeTimeAttackManager.arm("Sky Loop", "Steve", 1000, null, "A");
        // Race end also drops a challenge that was armed but never started.
        ChallengeTimeAttackManager.onRaceEnd();
        assertFalse(ChallengeTimeAttackManager.isArmed());
    }

    @Test
    void raceFailRearmsAndARetryNeedsAFreshSnapshot() {
        armAndStart();
        ChallengeTimeAttackManager.onRaceFail();
        assertTrue(ChallengeTimeAttackManager.isArmed());
        assertTrue(lastChat().contains("완주에 실패했습니다"), lastChat());

        // The retry is refused for the same reason as a missing snapshot, so each start needs a
        // new updatePreRaceSnapshot first.
        ChallengeTimeAttackManager.onRaceStart();
        assertTrue(lastChat().contains("트랙 정보를 확인하지 못해"), lastChat());
    }
}
