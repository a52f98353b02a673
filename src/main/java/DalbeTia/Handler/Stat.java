/*
 * Holds five counts, a title, a rank and a reward time, all final. The score is the sum of the
 * five counts, computed once when built.
 */
package DalbeTia.Handler;

public class Stat {
    public final long kill;
    public final long death;
    public final long score; // Total score
    public final long body;
    public final long monster;
    public final long fruit;
    public final String title;
    public final long rank;
    public final long rewardTime;

    public Stat(long kill, long death, long body, long monster, long fruit, String title) {
        // Rank and reward time default to -1 here.
        this(kill, death, body, monster, fruit, title, -1, -1);
    }

    public Stat(long kill, long death, long body, long monster, long fruit, String title, long rank, long rewardTime) {
        this.kill = kill;
        this.death = death;
        this.body = body;
        // Plain unweighted sum: counts 2, 1, 0, 3 and 4 give 10.
        this.score = kill + death + body + monster + fruit;
        this.monster = monster;
        this.fruit = fruit;
        this.title = title;
        this.rank = rank;
        this.rewardTime = rewardTime;
    }

    /**
     * Copies every field but rank, taking score as stored rather than summing again.
     */
    public Stat (Stat stat, long rank) {
        this.kill = stat.kill;
        this.death = stat.death;
        this.body = stat.body;
        this.monster = stat.monster;
        this.fruit = stat.fruit;
        this.score = stat.score;
        this.title = stat.title;
        this.rewardTime = stat.rewardTime;
        this.rank = rank;
    }
}
