package pl.fentetia.speedway.programme.activities.main;

/**
 * Whether the user has premium (no ads). Nothing in this app can buy premium, so it answers
 * unpaid; only a test's own call sets it.
 */
public class AppState {

    private static boolean premium = false;

    public static boolean isPremium() {
        return premium;
    }

    public static void setPremium(boolean premium) {
        AppState.premium = premium;
    }
}
