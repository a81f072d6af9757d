// Stand-in for the QWeather Android SDK's com.qweather.sdk.licence.DataCallback (the SDK is not
// served by any registry here): what HttpClient.getAsync answers with.
package com.qweather.sdk.licence;

import java.util.List;

/**
 * Answer of one GET request. T names the bean the answer is read into; data holds the response
 * body as its one element.
 */
public interface DataCallback<T> {
    void onSuccess(List<String> data);

    void onFailure(Throwable e);
}
