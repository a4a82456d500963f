/*
 * Callback interface for web service results and forced re-login.
 */
package com.ss.tarang.potluck.webservice;

public  interface ServiceCallback {

    public void SuccessCallbak(String response);

    public void ErrorCallbak(String response);

    public void loginInToContinue();
}
