package com.syviria.oldapp.dreambook.manager;

import com.syviria.oldapp.dreambook.model.InviteState;

/**
 * Keeps the order of the main screen's start-up dialogs: the invite check answers first, and
 * only then may the screen go on to the give-books or ad dialog. An answer that comes before the
 * screen listens is kept and handed over when it does.
 */
public class DialogOrderManager {

    public interface IInvite {
        void inviteSuccess(InviteState inviteState);

        void inviteNotSuccess(InviteState inviteState);
    }

    private static DialogOrderManager sInstance;
    private IInvite mIInvite;
    private InviteState mPendingState;
    private Boolean mPendingSuccess;

    public static synchronized DialogOrderManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialogOrderManager();
        }
        return sInstance;
    }

    public synchronized void setIInvite(IInvite iInvite) {
        mIInvite = iInvite;
        if (iInvite != null && mPendingSuccess != null) {
            boolean success = mPendingSuccess;
            InviteState state = mPendingState;
            mPendingSuccess = null;
            mPendingState = null;
            deliver(success, state);
        }
    }

    /** the listener has had its answer: later checks show no start-up dialog */
    public synchronized void removeInvite(IInvite iInvite) {
        if (mIInvite == iInvite) {
            mIInvite = null;
        }
    }

    public synchronized void inviteSuccess(InviteState state) {
        deliver(true, state);
    }

    public synchronized void inviteNotSuccess(InviteState state) {
        deliver(false, state);
    }

    private void deliver(boolean success, InviteState state) {
        if (mIInvite == null) {
            mPendingSuccess = success;
            mPendingState = state;
            return;
        }
        if (success) {
            mIInvite.inviteSuccess(state);
        } else {
            mIInvite.inviteNotSuccess(state);
        }
    }
}
