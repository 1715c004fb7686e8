/*
 * Routes permission results for ShowActivity by request code: code 1 calls requestCameraSuccess on
 * grant and requestcameraFailed on denial. No code has a rationale handler, so rationale does
 * nothing and needShowRationale returns false for every code.
 */
package com.ixdazo.stEnterprise;

import com.zhy.m.permission.PermissionProxy;

public class ShowActivity$$PermissionProxy implements PermissionProxy<ShowActivity> {

    @Override
    public void grant(ShowActivity source, int requestCode) {
        switch(requestCode) {

            case 1:
                source.requestCameraSuccess();
                break;

            default: break;
        }
    }

    @Override
    public void denied(ShowActivity source, int requestCode) {
        switch(requestCode) {

            case 1:
                source.requestcameraFailed();
                break;

            default: break;
        }
    }

    @Override
    public void rationale(ShowActivity source, int requestCode) {
        switch(requestCode) {

            default: break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch(requestCode) {

            default: break;
        }
        return false;
    }
}
