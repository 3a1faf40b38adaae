/*
 * An immutable pair of item name and amount, returned by getReward, or null where no handler
 * answers.
 */
package csdk.gluads;

/**
 * What a rewarded placement gives: an amount of an item.
 */
public class Reward {
    public final String item;
    public final int amount;

    public Reward(String item, int amount) {
        this.item = item;
        this.amount = amount;
    }
}
