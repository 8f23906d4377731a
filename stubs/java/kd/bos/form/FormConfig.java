/* Stand-in for the host platform's class: the configuration of a form. */
package kd.bos.form;

public class FormConfig {

    private final String bizAppNumber;

    public FormConfig(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }
}
