/* Stand-in for the host platform's class: control strategies of base data, by strategy code. */
package kd.bos.bd.pojo;

public enum CtrlStrategyEnum {
    PRIVATE("7");

    private final String ctrlStrategy;

    CtrlStrategyEnum(String ctrlStrategy) {
        this.ctrlStrategy = ctrlStrategy;
    }

    public String getCtrlStrategy() {
        return ctrlStrategy;
    }
}
