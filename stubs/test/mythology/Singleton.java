package test.mythology;

/**
 * Stand-in for the ad service, which is not rebuilt here. It starts no ad.
 */
public class Singleton {

    private static final Singleton instance = new Singleton();

    public static Singleton getInstance() {
        return instance;
    }

    /** Starts no ad and says so. */
    public boolean startAd() {
        return false;
    }
}
