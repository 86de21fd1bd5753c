// Stand-in for the hybrid-app runtime's error base class: the subject (the module) and message of
// an error that a module reports.
package io.dcloud.uniapp;

public class UniError {
    private String errSubject = "";
    private String errMsg = "";

    public String getErrSubject() {
        return errSubject;
    }

    public void setErrSubject(String errSubject) {
        this.errSubject = errSubject;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
