/*
 * Fetches weather and PM2.5 readings for the device's current city and hands them to a
 * caller-supplied Handler. A single instance owns a Baidu LocationClient, and start asks it for a
 * location fix. The listener turns the returned address into a city name with formatCity and into
 * a city code with the CityCodeDBHelper lookup, and caches the last address and code in shared
 * preferences. It then posts two HTTP jobs to XlinkAgent's worker thread, which send VIEW_UPDATE
 * or VIEW_PM on success and quietly drop network or JSON errors. Fetches are skipped while a
 * stored "weather_time" is at most about an hour old.
 */
package io.xlink.home.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.xlink.home.util.CityCodeDBHelper;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.net.MyLog;
import io.xlink.net.XlinkAgent;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManage {

    
    /**
     * Message.what for the map holding the cityinfo and sk weather objects.
     */
    public static final int VIEW_UPDATE = 1;
    
    /**
     * Message.what for the first PM2.5 JSON object.
     */
    public static final int VIEW_PM = 3;
    
    public  LocationClient mLocationClient = null;
    public  MyLocationListener mMyLocationListener;
    /**
     * The only instance, created on the first getInstance call.
     */
    private static WeatherManage weatherManage = null;
    public static boolean isStart = false;
    /** Base URL of the weather service (property "weather.url"); runs and tests point it at 127.0.0.1. */
    public static String WEATHER_URL = System.getProperty("weather.url", "http://www.weather.com.cn");
    /** Base URL of the PM2.5 service (property "pm25.url"); runs and tests point it at 127.0.0.1. */
    public static String PM_URL = System.getProperty("pm25.url", "http://www.pm25.in");
    
    /**
     * City code used in the weather URLs; it is overwritten on each accepted location fix.
     */
    String cityId = "101010100";
    
    /**
     * City name from formatCity, used in the PM2.5 query string.
     */
    private String city;
    
    private Thread wthread;
    
    private Thread pthread;
    
    long lasttime ;
    
    String lastaddr,lastcityId;
    
    Handler handler;
    
    CityCodeDBHelper db;

    /**
     * Prepares the city-code database, builds the location client with the options below and
     * registers the listener. It dereferences SmartHomeApplication.getInstance, so it must run in
     * the main process after onCreate.
     */
    private WeatherManage(Handler handler){
    
    	this.handler = handler;
    	db = new CityCodeDBHelper(SmartHomeApplication.getInstance());
    	db.createDataBase();
    	mLocationClient = new LocationClient(SmartHomeApplication.getInstance().getApplicationContext()); //声明LocationClient类
        setLocationOption();
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener( mMyLocationListener ); //注册监听函数
    }
    
    /**
     * Only the handler from the first call is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static WeatherManage getInstance(Handler handler) {
        if (weatherManage == null) {
            weatherManage = new WeatherManage(handler);
        }
        return weatherManage;
    }
    
    public void stop(){
        mLocationClient.stop();
        isStart = false;
    }
    
    /**
     * Requests a fix straight away rather than waiting for the hourly scan.
     */
    public void start(){
        isStart = true;
        mLocationClient.start();
        mLocationClient.requestLocation();
    }
    
    private void setLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("gcj02");	
        // Scan interval of one hour in milliseconds: 60*60*1000 = 3,600,000.
        option.setScanSpan(60*60*1000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }
    
    /**
     * True only when an active network exists, reports isConnected, and its state is CONNECTED.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
    
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location){
            //Receive Location
        	if (location != null){
				long spftime = SharedPreferencesUtil
						.queryLongValue("weather_time");
            	lasttime = System.currentTimeMillis();
				// Counts whole minutes by integer division, so a gap of 60 min 59 s gives 60 and
				// is still skipped, while 61 min goes ahead; a stored 0 means no earlier fetch,
				// and nothing is skipped.
				if (spftime != 0
						&& ((lasttime - spftime) / 1000 / 60) <= 60) {
					Log.e("WeatherManage", "最近一小时内已经获取过天气，不再重复获取.相差"
							+ ((lasttime - spftime) / 1000 / 60) + "分钟");
					return;
				}
            	
            	int code = location.getLocType();
                String addr = location.getAddrStr();
                // Defaults used when nothing is cached yet; the address and the code are read as a
                // pair.
                lastaddr = SharedPreferencesUtil.queryValue("lastaddr", "深圳");
                lastcityId = SharedPreferencesUtil.queryValue("lastcityId","101280601");
                // Only this location type leads to a fetch; any other type, or a null address,
                // returns without querying.
                if (code == 161) {
					if (addr != null){
						System.out.println(addr);
			            MyLog.e("weather", "更新天气:"+addr);
						city = formatCity(addr);
					} else {
						return;
					}
					
					// An unchanged address reuses the cached code and skips the database lookup;
					// otherwise the code is looked up from the city name and the helper is closed
					// afterwards.
					if (addr.equals(lastaddr)){
						cityId = lastcityId;
					} else {
						cityId = db.queryCodeByCity(city);
						if(db != null)
						{
							db.close(); 
						}
					}
					
					// The address and code are saved before the queries so the next fix can
					// compare against them.
					SharedPreferencesUtil.keepShared("lastaddr", addr);
					SharedPreferencesUtil.keepShared("lastcityId", cityId);
					queryWeather();
					queryPM();
				}
			}
        }
        /**
         * Runs on the worker thread; a failed request leaves PM_Result empty, and then no message
         * is sent.
         */
        private void queryPM(){
        	XlinkAgent.postToWorkerThread(new Runnable() {
				
				@Override
				public void run() {
					// city is read from the enclosing instance when the job runs, not when it is
					// posted.
					final String URL = PM_URL+"/api/querys/pm2_5.json?city="+city+"&token=YOUR_PM25_TOKEN&stations=no";
		    		
		    		String PM_Result = "";
		    		
		    		HttpGet httpRequest = new HttpGet(URL); 
		    		
		            HttpClient httpClient = new DefaultHttpClient(); 
		            try 
		            { 

		                    HttpResponse httpResponse = httpClient.execute(httpRequest); 
		               
		                    PM_Result= EntityUtils.toString(httpResponse.getEntity());
		                    System.out.println("============="+"PM"+"=============="+PM_Result);
		            }
		            
		            catch (Exception e)
		            { 
		            } 
		            finally
		            {
		                    httpClient.getConnectionManager().shutdown();
		            }
					if (PM_Result != null && !"".equals(PM_Result)){
						try {

							// The body must be a JSON array, and only its first object is
							// forwarded; an empty array or a body that is not an array throws
							// JSONException, which is ignored.
							JSONObject data = new JSONArray(PM_Result)
					    			.getJSONObject(0);
						Message msg = new Message();
						msg.what = VIEW_PM;
						msg.obj = data;
						handler.sendMessage(msg);
							

					} catch (JSONException e) {
					}
				}    
			}
			});
        }
        
        /**
         * Both requests run in one worker job, and both bodies are read only when both return
         * status 200; a failed request or a non-200 status leaves both strings empty.
         */
        private void queryWeather() {
	    	XlinkAgent.postToWorkerThread(new Runnable() {
				
				@Override
				public void run() {
					final String URL1 = WEATHER_URL+"/data/cityinfo/"+cityId+".html";
		    		final String URL2 = WEATHER_URL+"/data/sk/"+cityId+".html";
		    		
					String Weather_Result1 = "";
					String  Weather_Result2="";
		    		
		    		HttpGet httpRequest1 = new HttpGet(URL1); 
		    		HttpGet httpRequest2 = new HttpGet(URL2);
		    		
		            HttpClient httpClient1 = new DefaultHttpClient(); 
		            HttpClient httpClient2 = new DefaultHttpClient(); 
		            try 
		            { 
		                    HttpResponse httpResponse1 = httpClient1.execute(httpRequest1); 
		                    HttpResponse httpResponse2 = httpClient2.execute(httpRequest2); 
								if (httpResponse1.getStatusLine().getStatusCode() == 200&&httpResponse2.getStatusLine().getStatusCode()==200)
								{ 
									Weather_Result1 = EntityUtils.toString(httpResponse1
											.getEntity());
									Weather_Result2=EntityUtils.toString(httpResponse2.getEntity());
									System.out.println("Weather_Result1"+Weather_Result1+ "Weather_Result2"+Weather_Result2);
			
								}
		            }
		            
		            catch (Exception e)
		            { 
		            }
		            finally
		            {
		                    httpClient1.getConnectionManager().shutdown();
		                    httpClient2.getConnectionManager().shutdown();
		            }
					// If either string is non-empty, both are parsed; a missing or malformed body
					// makes the JSONObject call throw, and no message is sent.
					if (Weather_Result1 != null && !"".equals(Weather_Result1)
							|| Weather_Result2 != null
							&& !"".equals(Weather_Result2)) 
					{
						try {

							JSONObject data1 = new JSONObject(
									Weather_Result1).getJSONObject("weatherinfo");
					JSONObject data2 = new JSONObject(
							Weather_Result2).getJSONObject("weatherinfo");
						// "data1" holds the weatherinfo object from the cityinfo page and "data2"
						// the one from the sk page.
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("data1", data1);
						map.put("data2", data2);
						
						Message msg = new Message();
						msg.obj = map;
						msg.what = VIEW_UPDATE;
						handler.sendMessage(msg);
							

					} catch (JSONException e) {
					}
				}
				}    
			});
        }
        
        /**
         * Picks the city name out of a full address by the positions of 市, 区, 县, 省 and 州; for
         * example "广东省深圳市南山区" has one 市 and a 省, so the text between them, "深圳", is returned.
         */
        public String formatCity(String addr){
            String city = null;
            // For Beijing addresses the district between 市 and the first 区 is used, so "北京市海淀区"
            // yields "海淀".
            if (addr.contains("北京市") && addr.contains("区")){
                city = addr.substring((addr.indexOf("市")+1),addr.indexOf("区"));
            } else if (addr.contains("县")){
                // For county addresses the name starts after the first 市; failing that, after
                // whichever of 省 or the last 州 before 县 comes later. If none of these is present,
                // start is -1 and the name begins at index 0.
                int start = addr.contains("市") ? addr.indexOf("市")
                        : Math.max(addr.indexOf("省"), addr.lastIndexOf("州", addr.indexOf("县")));
                city = addr.substring((start+1),addr.indexOf("县"));
            } else {
                int x =addr.indexOf("市");
                int y =addr.lastIndexOf("市");
                if (x==y){
                    if (addr.contains("省")){
                        city = addr.substring((addr.indexOf("省")+1),addr.indexOf("市"));
                    } else if (addr.contains("市")){
                        city = addr.substring(0,addr.indexOf("市"));
                    }
                }else{
                    // With two or more 市, the text between the first and the last is used, so
                    // "江苏省苏州市昆山市" yields "昆山".
                    city = addr.substring((addr.indexOf("市")+1),addr.lastIndexOf("市"));
                }
            }
            // Null when the address contains none of 县, 市 or 省.
            return city;
        }
    }
}
