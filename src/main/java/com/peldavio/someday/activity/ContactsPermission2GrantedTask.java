/*
 * Runnable posted after a contacts grant; it reads the callback's activity, page and arguments and
 * pushes AddressBookFragment onto the back stack.
 */
package com.peldavio.someday.activity;

import app.profile.AddressBookFragment;

class ContactsPermission2GrantedTask implements Runnable {
    final ContactsPermission2Callback callback;

    ContactsPermission2GrantedTask(ContactsPermission2Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.showFragmentWithBackStack(AddressBookFragment.newInstance(callback.page, callback.args));
    }
}
