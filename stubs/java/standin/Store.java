/*
 * Stand-in for the app store's billing service, which can't be had here.
 * It answers unpaid; only a test's own call (setPaidForTest) makes it answer paid.
 */
package standin;

public class Store
{
    private static boolean paid = false;

    /** For tests only: what the store answers from now on. */
    public static void setPaidForTest(final boolean paid)
    {
        Store.paid = paid;
    }

    /** Whether this copy was bought. */
    public boolean isPurchased()
    {
        return paid;
    }

    /** Asks the store to buy the full version; true when it is bought. */
    public boolean purchase()
    {
        return paid;
    }
}
