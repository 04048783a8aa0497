/*
 * Runnable posted after a contacts grant; it reads the callback's activity, page and arguments and
 * pushes AddressBookInviteSmsFragment onto the back stack.
 */
package com.peldavio.someday.activity;

import app.profile.AddressBookInviteSmsFragment;

class ContactsPermissionGrantedTask implements Runnable {
    final ContactsPermissionCallback callback;

    ContactsPermissionGrantedTask(ContactsPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.showFragmentWithBackStack(AddressBookInviteSmsFragment.newInstance(callback.page, callback.args));
    }
}
