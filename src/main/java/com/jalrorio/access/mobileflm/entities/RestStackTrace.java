/*
 * One stack frame inside a RestError or RestCause: a class name, file name, method name, line
 * number and native flag, each bound to its JSON key by Gson @SerializedName.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

public class RestStackTrace {
    @SerializedName("className")
    private String className;
    @SerializedName("fileName")
    private String fileName;
    /**
     * A boxed Long rather than an int, so a frame with no line number stays null instead of
     * turning into 0.
     */
    @SerializedName("lineNumber")
    private Long lineNumber;
    @SerializedName("methodName")
    private String methodName;
    /**
     * A boxed Boolean; null means the key was absent, and unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("nativeMethod")
    private Boolean nativeMethod;

    public String getClassName() {
        return className;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getLineNumber() {
        return lineNumber;
    }

    public String getMethodName() {
        return methodName;
    }

    public Boolean getNativeMethod() {
        return nativeMethod;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLineNumber(Long lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setNativeMethod(Boolean nativeMethod) {
        this.nativeMethod = nativeMethod;
    }

    @Override
    public String toString() {
        // Called for every element when RestError or RestCause print their stackTrace lists,
        // because List.toString calls each element's toString. Null parts print as "null".
        return "RestStackTrace(methodName=" + getMethodName() + ", fileName="
                + getFileName() + ", lineNumber=" + getLineNumber()
                + ", className=" + getClassName() + ", nativeMethod="
                + getNativeMethod() + ")";
    }
}
