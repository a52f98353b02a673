/*
 * Holds a title and a money amount, both fixed at construction.
 */
package DalbeTia.Handler;

public class Reward {
    public final String title;
    public final double money;

    public Reward(String title, double money) {
        this.title = title;
        this.money = money;
    }
}
