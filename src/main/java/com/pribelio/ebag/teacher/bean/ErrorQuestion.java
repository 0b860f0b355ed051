/*
 * Declares a serializable type with no fields, only an explicit no-argument constructor.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class ErrorQuestion implements Serializable {
    public ErrorQuestion() {
    }

    private static final long serialVersionUID = 360374629177357907L;

}
