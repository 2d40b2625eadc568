/*
 * Completion callback for a Void task: it reports to the service it was built with whether the
 * remote display stopped, then passes that service and null to a static method of the service
 * class.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteDisplayStopListener
implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    RemoteDisplayStopListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        String string = task.isSuccessful() ? "remote display stopped" : "Unable to stop the remote display, result unsuccessful";
        this.service.zzdn(string);
        CastRemoteDisplayLocalService.access$4700(this.service, null);
    }
}
