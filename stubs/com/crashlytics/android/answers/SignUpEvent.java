// Stand-in for Crashlytics Answers events (com.crashlytics.android.answers, not served here): only the members this app calls.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent() {
        super("signUp");
    }

    public SignUpEvent putMethod(String value) {
        return put("method", value);
    }

    public SignUpEvent putSuccess(boolean value) {
        return put("success", value);
    }
}
