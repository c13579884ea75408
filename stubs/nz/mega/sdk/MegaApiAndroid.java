// Stand-in for the MEGA SDK's MegaApiAndroid (nz.mega.sdk): the Android entry point of the API (see MegaApiJava).
package nz.mega.sdk;

public class MegaApiAndroid extends MegaApiJava {
    /** The app key, user agent and local cache folder of the real SDK are not needed here. */
    public MegaApiAndroid(String appKey, String userAgent, String basePath) {
    }
}
