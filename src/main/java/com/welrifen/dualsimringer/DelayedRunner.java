package com.welrifen.dualsimringer;

/**
 * Waits five seconds, then starts the billing check of the owning receiver's service.
 */
final class DelayedRunner implements Runnable {
	private ConnectivityReceiver owner;
    	DelayedRunner(ConnectivityReceiver receiver) {
		this.owner = receiver;
	}
    	@Override
	public final void run() {
		try {
             		Thread.sleep(5*1000);
                	DataService.initBilling(owner.service);
                }  catch (Exception ie) {
               	}
	}
}
