package net.galdelix.data;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_7225;
import net.galdelix.rank.DivisionType;
import net.galdelix.rank.RankType;

/**
 * Player rank data storage.
 * Tracks division, rank, and Titan kills for rank progression.
 */
public class PlayerRankData {
    
    /**
     * Defaults stand until the setters or deserializeNBT replace them. Deserialization keeps these
     * defaults for missing keys.
     */
    private DivisionType division = DivisionType.NONE;
    private RankType rank = RankType.NONE;
    private int totalTitanKills = 0;
    private int killsTowardsNextRank = 0;
    
    public DivisionType getDivision() {
        return division;
    }
    
    /**
     * Changing the division always resets rank to that division's starting rank (or NONE) and
     * progress to zero. totalTitanKills is kept.
     */
    public void setDivision(DivisionType division) {
        this.division = division;
        // When division is set, set starting rank
        if (division != DivisionType.NONE) {
            this.rank = RankType.getStartingRank(division);
        } else {
            this.rank = RankType.NONE;
        }
        this.killsTowardsNextRank = 0;
    }
    
    public RankType getRank() {
        return rank;
    }
    
    public void setRank(RankType rank) {
        this.rank = rank;
    }
    
    public int getTotalTitanKills() {
        return totalTitanKills;
    }
    
    /**
     * Both counters advance together, and checkRankUp can raise the rank by at most one step per
     * kill.
     */
    public void addTitanKill() {
        this.totalTitanKills++;
        this.killsTowardsNextRank++;
        
        // Check for rank up
        RankType oldRank = this.rank;
        checkRankUp();
        
        if (oldRank != this.rank && this.rank != RankType.NONE) {
        }
    }
    
    /**
     * The total is authoritative here: rank and progress are rebuilt from it instead of being
     * kept.
     */
    public void setTotalTitanKills(int kills) {
        this.totalTitanKills = kills;
        // Recalculate rank and progress from the new total
        recalculateProgress();
    }
    
    public int getKillsTowardsNextRank() {
        return killsTowardsNextRank;
    }
    
    /**
     * No rank-up check runs here, so the progress can be set above the requirement until the next
     * kill or checkRankUp.
     */
    public void setKillsTowardsNextRank(int kills) {
        this.killsTowardsNextRank = kills;
    }
    
    /**
     * Get total kills required for next rank
     */
    public int getKillsRequiredForNextRank() {
        if (rank == RankType.NONE) return 0;
        RankType nextRank = rank.getNextRank();
        if (nextRank == RankType.NONE) return 0; // Max rank
        return nextRank.getKillsRequired();
    }
    
    /**
     * Check if player can rank up
     */
    public boolean canRankUp() {
        if (rank == RankType.NONE) return false;
        RankType nextRank = rank.getNextRank();
        if (nextRank == RankType.NONE) return false; // Already at max
        
        int killsNeeded = nextRank.getKillsRequired();
        return killsTowardsNextRank >= killsNeeded;
    }
    
    /**
     * Check and perform rank up if eligible
     */
    public void checkRankUp() {
        if (canRankUp()) {
            RankType nextRank = rank.getNextRank();
            if (nextRank != RankType.NONE) {
                this.rank = nextRank;
                this.killsTowardsNextRank = 0;
            }
        }
    }
    
    /**
     * Recalculate progress based on total kills
     */
    public void recalculateProgress() {
        // With no rank, only the progress is cleared. The rank is never derived from kills in this
        // case.
        if (rank == RankType.NONE) {
            killsTowardsNextRank = 0;
            return;
        }
        
        // Start from division's starting rank and simulate rank-ups
        // to determine what rank and progress the player should have
        DivisionType div = division;
        // The simulation always starts from the division's starting rank, whatever the current
        // rank is. For example, with steps of 5 and then 10, a total of 12 ranks up once and
        // leaves progress at 7.
        RankType startingRank = RankType.getStartingRank(div);
        int remainingKills = totalTitanKills;
        RankType simulatedRank = startingRank;
        int simulatedProgress = 0;
        
        // Simulate rank-ups based on total kills
        while (simulatedRank != RankType.NONE && remainingKills > 0) {
            int killsForThisRank = simulatedRank.getNextRank().getKillsRequired();
            if (remainingKills >= killsForThisRank) {
                // Enough kills to rank up
                remainingKills -= killsForThisRank;
                simulatedProgress = 0;
                simulatedRank = simulatedRank.getNextRank();
            } else {
                // Not enough kills - set progress
                simulatedProgress = remainingKills;
                remainingKills = 0;
            }
        }
        
        // If we're still at NONE, player has reached max rank for division
        if (simulatedRank == RankType.NONE) {
            simulatedRank = getHighestRankForDivision(div);
            simulatedProgress = 0;
        }
        
        // Update the actual rank and progress
        this.rank = simulatedRank;
        this.killsTowardsNextRank = simulatedProgress;
    }
    
    /**
     * Get the highest rank for a division
     */
    private RankType getHighestRankForDivision(DivisionType division) {
        RankType[] ranks = RankType.getRanksForDivision(division);
        // A division with no ranks yields NONE.
        return ranks.length > 0 ? ranks[ranks.length - 1] : RankType.NONE;
    }
    
    /**
     * Manually rank up
     */
    public void rankUp() {
        // This uses the same eligibility rule as checkRankUp, so it never skips the kill
        // requirement.
        if (canRankUp()) {
            RankType nextRank = rank.getNextRank();
            if (nextRank != RankType.NONE) {
                this.killsTowardsNextRank = 0;
                this.rank = nextRank;
            }
        }
    }
    
    /**
     * Manually rank down
     */
    public void rankDown() {
        // Rank-down needs no eligibility. It resets progress but leaves totalTitanKills unchanged.
        RankType prevRank = rank.getPreviousRank();
        if (prevRank != RankType.NONE) {
            this.rank = prevRank;
            this.killsTowardsNextRank = 0;
        }
    }
    
    /**
     * Get gas efficiency bonus from rank
     */
    public float getGasEfficiency() {
        if (rank == RankType.NONE) return 0.0f;
        return rank.getGasEfficiencyBonus();
    }
    
    /**
     * Check if player has a division assigned
     */
    public boolean hasDivision() {
        return division != DivisionType.NONE;
    }
    
    public class_2561 getFormattedRank() {
        if (rank == RankType.NONE) {
            return class_2561.method_43470("No Rank");
        }
        return rank.getTranslatedDisplayName();
    }
    
    public class_2487 serializeNBT(class_7225.class_7874 provider) {
        class_2487 tag = new class_2487();
        // Enums are stored by name(), so renaming a constant makes saved values fall back to NONE
        // on load.
        tag.method_10582("division", division.name());
        tag.method_10582("rank", rank.name());
        tag.method_10569("totalTitanKills", totalTitanKills);
        tag.method_10569("killsTowardsNextRank", killsTowardsNextRank);
        return tag;
    }
    
    /**
     * Missing keys keep the current values. Unknown enum names become NONE. Integer values are
     * taken as stored without range checks.
     */
    public void deserializeNBT(class_7225.class_7874 provider, class_2487 tag) {
        if (tag.method_10545("division")) {
            try {
                this.division = DivisionType.valueOf(tag.method_10558("division"));
            } catch (IllegalArgumentException e) {
                this.division = DivisionType.NONE;
            }
        }
        if (tag.method_10545("rank")) {
            try {
                this.rank = RankType.valueOf(tag.method_10558("rank"));
            } catch (IllegalArgumentException e) {
                this.rank = RankType.NONE;
            }
        }
        if (tag.method_10545("totalTitanKills")) {
            this.totalTitanKills = tag.method_10550("totalTitanKills");
        }
        if (tag.method_10545("killsTowardsNextRank")) {
            this.killsTowardsNextRank = tag.method_10550("killsTowardsNextRank");
        }
    }
    
    public static PlayerRankData get(class_1657 player) {
        // The player object must implement RankDataHolder, otherwise this cast throws
        // ClassCastException.
        return ((RankDataHolder) player).galdelix$getRankData();
    }
    
    public interface RankDataHolder {
        PlayerRankData galdelix$getRankData();
        void galdelix$setRankData(PlayerRankData data);
    }
}
