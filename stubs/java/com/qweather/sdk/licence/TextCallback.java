// Stand-in for the QWeather Android SDK's com.qweather.sdk.licence.TextCallback (the SDK is not
// served by any registry here): what HttpClient.postAsync answers with.
package com.qweather.sdk.licence;

public interface TextCallback {
    void onSuccess(String text);

    void onFailure(Throwable e);
}
