/* Stand-in for the host platform's class: a database route, one H2 database per route key. */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute workflow = new DBRoute("wf");

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
