/*
 * ResetDbTask calls this on the UI thread once the database reset has finished.
 */
package com.calbetro.safebox;

public interface ResetCompleteListener
{
    public void onComplete();

}
