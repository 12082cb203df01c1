/*
 * Checks, on a fresh TestGame server, how /galdelix families refuses bad requests and how a
 * player's rank inside a division moves with titan kills or with manual rank commands. The family
 * tests run commands as an operator and read the last chat line and the stored family. The rank
 * tests drive PlayerRankData directly or by command and read the rank back.
 */
package net.galdelix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.family.FamilyType;
import net.galdelix.rank.DivisionType;
import net.galdelix.rank.RankType;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Rules under /galdelix families (A1) and /galdelix rank (A11): family errors, rank progression by titan kills. */
class RankAndFamilyRulesTest {

    /**
     * A new server for each test, because JUnit builds one instance of the test class per test
     * method by default, so players joined in one test are not seen by another.
     */
    private final TestGame game = new TestGame();

    @Test
    void familySetAbortsForEveryTargetWhenOneAlreadyHasAFamily() {
        class_3222 op = game.op("FmOp");
        class_3222 has = game.join("FmHas");
        PlayerFamilyData.get(has).setFamily(FamilyType.YEAGER);

        // @a matches both the operator and FmHas. The command returns 0, and the operator, who had
        // no family, stays at NONE, so one taken target stops the whole batch before anyone is
        // changed.
        assertEquals(0, game.run(op, "/galdelix families set @a braus"));
        // The family shows up in the message as its translation key, not as a display name.
        assertEquals("The player FmHas already belongs to family family.galdelix.yeager", op.lastMessage("chat"));
        assertEquals(FamilyType.NONE, PlayerFamilyData.get(op).getFamily());
        assertEquals(FamilyType.YEAGER, PlayerFamilyData.get(has).getFamily());
    }

    @Test
    void unknownOrUnheldFamiliesAreRefused() {
        class_3222 op = game.op("FmErr");
        PlayerFamilyData.get(op).setFamily(FamilyType.SMITH);
        // Each line ends with the unknown name, so the substring after the last space gives
        // "dragon" for the expected text. The line itself is the assertion message, so a failure
        // tells which case broke.
        for (String line : new String[] {"set FmErr dragon", "remove FmErr dragon"}) {
            assertEquals(0, game.run(op, "/galdelix families " + line), line);
            assertEquals("Family not found: " + line.substring(line.lastIndexOf(' ') + 1), op.lastMessage("chat"));
        }
        // tybur is accepted as a family name, but the only player present holds SMITH, so the
        // remove finds no holder and SMITH is kept.
        assertEquals(0, game.run(op, "/galdelix families remove FmErr tybur"));
        assertEquals("No player had this family", op.lastMessage("chat"));
        assertEquals(FamilyType.SMITH, PlayerFamilyData.get(op).getFamily());
    }

    @Test
    void everyFiveTitanKillsRaiseTheRankUpToTheDivisionTop() {
        PlayerRankData rank = PlayerRankData.get(game.join("RkKills"));
        rank.setDivision(DivisionType.SURVEY_CORPS);
        assertEquals(RankType.SURVEY_SOLDIER, rank.getRank());
        // Four kills stay short of a promotion. The fifth raises the rank to squad leader and
        // resets the progress counter to 0.
        for (int i = 0; i < 4; i++) rank.addTitanKill();
        assertEquals(RankType.SURVEY_SOLDIER, rank.getRank());
        rank.addTitanKill();
        assertEquals(RankType.SURVEY_SQUAD_LEADER, rank.getRank());
        assertEquals(0, rank.getKillsTowardsNextRank());

        // Fifteen more kills, 20 in all, end at commander, the top of the division, where 0 kills
        // are asked for a next rank.
        for (int i = 0; i < 15; i++) rank.addTitanKill();
        assertEquals(RankType.SURVEY_COMMANDER, rank.getRank());
        assertEquals(0, rank.getKillsRequiredForNextRank());
        assertEquals(20, rank.getTotalTitanKills());
    }

    @Test
    void manualRankChangesStayInsideTheDivision() {
        class_3222 op = game.op("RkManual");
        PlayerRankData rank = PlayerRankData.get(op);
        rank.setDivision(DivisionType.GARRISON);
        // Both up and down leave GARRISON_SOLDIER in place. Only the rank is asserted, not the
        // command results.
        game.run(op, "/galdelix rank up RkManual");
        assertEquals(RankType.GARRISON_SOLDIER, rank.getRank());
        game.run(op, "/galdelix rank down RkManual");
        assertEquals(RankType.GARRISON_SOLDIER, rank.getRank());

        rank.setDivision(DivisionType.MILITARY_POLICE);
        rank.setRank(RankType.MILITARY_POLICE_COMMANDER);
        // Even with 50 kills counted towards the next rank, up leaves a commander at the top of
        // the military police.
        rank.setKillsTowardsNextRank(50);
        game.run(op, "/galdelix rank up RkManual");
        assertEquals(RankType.MILITARY_POLICE_COMMANDER, rank.getRank());
    }
}
