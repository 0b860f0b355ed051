/*
 * Part of the portal stand-in (see Portal): the calls of one area of the app.
 */
package portal;

class ScreenRoutes {
    static void register() {
    }
}
