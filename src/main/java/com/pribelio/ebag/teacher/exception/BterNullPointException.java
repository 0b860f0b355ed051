/*
 * A NullPointerException subtype whose every constructor throws a RuntimeException instead of
 * finishing, so no instance of it can ever be created.
 */
package com.pribelio.ebag.teacher.exception;

public class BterNullPointException extends NullPointerException {
    public BterNullPointException( ) { throw new RuntimeException("Stub!"); }

    public BterNullPointException( String detailMessage ) { throw new RuntimeException("Stub!"); }

    public BterNullPointException( String detailMessage, Throwable throwable ) { throw new RuntimeException("Stub!"); }

    public BterNullPointException( Throwable throwable ) { throw new RuntimeException("Stub!"); }
}
