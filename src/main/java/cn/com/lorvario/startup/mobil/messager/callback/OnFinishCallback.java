/*
 * Two-outcome callback; ContactsFragment passes it to the contact and user-info refreshes and
 * reacts to either result.
 */
package cn.com.lorvario.startup.mobil.messager.callback;

public interface OnFinishCallback {
	void OnSuccess();
	
	void OnFail();
}
