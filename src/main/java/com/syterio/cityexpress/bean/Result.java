/*
 * Turns a JSON response string into a result holding an integer state, a description looked up
 * from that state through Constant.get, and either one deserialized object or a list read from the
 * response_data_key field. A malformed body or a missing state field gives a result with state -1
 * and an empty description.
 */
package com.syterio.cityexpress.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.syterio.cityexpress.utils.Constant;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Result<T> {
	
	public int state;
	public String description;
	public List<T> list;
	public T t;
	
	public Result(int state,String descrption){
		this.state=state;
		this.description=descrption;
	}
	public Result(){
	}
	
	/**
	 * Gson maps response_data_key into clazz; only JSONException is caught here, so a Gson error
	 * on that field reaches the caller.
	 */
	public static <T> Result parsResult(String result,Class<T> clazz){
		try {
			Result<T> networkResult = null;
			JSONObject jsonObject = new JSONObject(result);
			networkResult = new Result<T>();
			networkResult.state = jsonObject.getInt("state");
			networkResult.description = Constant.get(networkResult.state);
			if (jsonObject.has("response_data_key")) {
				networkResult.t = new Gson().fromJson(jsonObject.getString("response_data_key"), clazz);
			}else {
				networkResult.t=null;
			}
			return networkResult;
		} catch (JSONException e) {
			e.printStackTrace();
			return new Result(-1,"");
		}
	}
	
	/**
	 * Reads just the state and its description; any response_data_key in the body is ignored.
	 */
	public static Result parsResult(String result){
		try {
			Result  networkResult = null;
			JSONObject jsonObject = new JSONObject(result);
			networkResult = new Result();
			networkResult.state = jsonObject.getInt("state");
			Log.i("info", " result.state ="+networkResult.state);
			networkResult.description = Constant.get(networkResult.state);
		
			return networkResult;
		} catch (JSONException e) {
			e.printStackTrace();
			return new Result(-1,"");
		}
	}
	
	/**
	 * The Type lets Gson build a generic list, such as one described by a TypeToken; list stays
	 * null when the key is absent, and any exception, not only JSONException, gives the -1 result.
	 */
	public static <T> Result<T> parsResultList(String result, Type type){
		try {
			Result<T> networkResult = null;
			JSONObject jsonObject = new JSONObject(result);
			networkResult = new Result<T>();
			networkResult.state = jsonObject.getInt("state");
			networkResult.description = Constant.get(networkResult.state);
			if(jsonObject.has("response_data_key")){
				networkResult.list = new Gson().fromJson(jsonObject.getString("response_data_key"), type);
			}
			return networkResult;
		} catch (Exception e) {
			if(e != null)
				e.printStackTrace();
			return new Result<T>(-1,"");
		}
	}

}
