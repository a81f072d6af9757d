/*
 * Turns the weather service's status code string into a Chinese description of why the request
 * failed.
 */
package breeze.pixel.weather.main_view.model;

public class HeWeatherErrorCode {
    public static final String TAG="HeWeatherErrorCode";
    /**
     * Codes that are not listed return an empty string, for example "200" gives "". A null status
     * throws NullPointerException, because a switch on a String dereferences it.
     */
    public static String getError(String status){
        String result="";
        switch(status){
            case "400":
                result="包含错误的请求参数或缺少必选的请求参数";
                break;
            case "401":
                result="错误的KEY、数字签名错误、KEY的类型错误";
                break;
            case "204":
                result="你查询的地区暂时没有你需要的数据";
                break;
            case "404":
                result="查询地区不存在";
                break;
            case "429":
                result="超过每分钟访问次数";
                break;
            case "403":
                result="无访问权限";
                break;
            case "402":
                result="超过访问次数";
                break;
            case "500":
                result="无响应或超时";
                break;
        }
        return result;
    }
}
