// Stand-in for the outside library master.app.libcleaner: the library's debug switch, which the
// application sets at start.
package master.app.libcleaner.config;

public class AppConfig {

    public static boolean DEBUG = false;
}
