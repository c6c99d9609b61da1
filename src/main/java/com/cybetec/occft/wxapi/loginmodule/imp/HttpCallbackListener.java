/*
 * Base for response callbacks: onFinish must be implemented, while the error and cancel hooks do
 * nothing by default.
 */
package com.cybetec.occft.wxapi.loginmodule.imp;

public abstract class HttpCallbackListener {

	public abstract void onFinish(String response);
	
	public void onError(Exception e){
		
	}

	public void onError(String s) {
		
	}
	
	public void onError(Object o) {
		
	}

	public void onCancel() {
		
	}
}
