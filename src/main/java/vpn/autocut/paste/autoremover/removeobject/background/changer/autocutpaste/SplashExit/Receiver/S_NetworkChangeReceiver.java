/*
 * Passes connectivity broadcasts on to the splash or exit activity it was built with, by calling
 * that activity's onNetworkChanged. The exit and first splash screens each create one with
 * themselves as context in onResume and unregister it in onPause, so calls arrive only while that
 * screen is in front. Which activity is called depends on the stored context's type, not on the
 * broadcast's own context or intent.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;

import receiver.BaseReceiver;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_ExitActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_FirstSplashActivity;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.SplashExit.activities.S_SecondSplashActivity;

public class S_NetworkChangeReceiver extends BaseReceiver {
    Context context;

    /**
     * Built this way, the stored context stays null, so onReceive matches no branch and does
     * nothing.
     */
    public S_NetworkChangeReceiver() {
    }

    public S_NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.context instanceof S_FirstSplashActivity) {
            ((S_FirstSplashActivity) this.context).onNetworkChanged();
        } else if (this.context instanceof S_SecondSplashActivity) {
            ((S_SecondSplashActivity) this.context).onNetworkChanged();
        } else if (this.context instanceof S_ExitActivity) {
            ((S_ExitActivity) this.context).onNetworkChanged();
        }
    }
}
