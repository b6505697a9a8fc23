/*
 * Carries a registrar onto the UI thread and starts a new RegisterTask for it on each run.
 */
package com.calvitec.common;

final class RegisterRunnable implements Runnable {

    final GcmRegistrar registrar;

    RegisterRunnable(GcmRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public final void run() {
        (new RegisterTask(registrar)).execute(null, null, null);
    }
}
