/*
 * Wraps Volley so callers can send GET and POST requests, load images and manage the response
 * cache through a few calls, with results delivered to the small listener interfaces declared at
 * the end. Each request method builds a Volley request whose success and error listeners forward
 * to the caller's listener. It may show a ProgressDialog set up from the shared mDialogMessage,
 * mCancellable and mEnableProgressbar fields, then hands the request to the YELAppController built
 * in the constructor. Cancelling a shown dialog cancels its request. The setters change those
 * shared fields, so they affect requests started afterwards and, for the enable flag, whether a
 * pending request's dialog gets hidden.
 */
package com.zalratra.yellibvolley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YELVolley {

	static final String DEBUG_TAG = "SFVolley";
	//Progress Dialog param
	String mDialogMessage = "Loading...";
	/**
	 * Governs the back key only, because every request method also calls
	 * setCanceledOnTouchOutside(false), so touches outside the dialog never cancel it.
	 */
	boolean mCancellable = false;
	/**
	 * Read when a request starts, to show the dialog, and again inside its callbacks, to hide it,
	 * so toggling it while a request is in flight decides whether that dialog is closed.
	 */
	boolean mEnableProgressbar;

	Context mContext;
	/**
	 * Supplies the RequestQueue and ImageLoader for every request and cache call here; each
	 * YELVolley instance makes its own controller.
	 */
	YELAppController mController;
	
	//Initiate The SFVolley
	public YELVolley(Context pContext){
		mContext = pContext;
		mEnableProgressbar = false; // Default false
		mController = new YELAppController(pContext);

	}

	//Initiate The SFVolley
	public YELVolley(Context pContext,boolean pEnabelProgressBar){
		mContext = pContext;
		mEnableProgressbar = pEnabelProgressBar;
		mController = new YELAppController(pContext);
	}

	
	
	//Get Request Return JSONObject
	public void JSONRequest(String pURL,final OnSFVolleyResponseListener plistener){

		String tag_json_obj = "json_obj_req";
		String url = pURL;
		// Built even when the progress bar is off so the callbacks can capture it; it is shown
		// only in the block below.
		final ProgressDialog pDialog = new ProgressDialog(mContext);
		// A null body makes this a plain GET; the response must parse as a JSON object, otherwise
		// Volley reports a parse error to the error listener.
		JsonObjectRequest jsonObjReq =  new JsonObjectRequest(Request.Method.GET,url, null, 

				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The caller's listener runs before the dialog is hidden.
				plistener.OnResponse(response);
				if(mEnableProgressbar){
					// hide() leaves the dialog attached to its window, whereas RequestPriority,
					// uploadImage and Post use dismiss().
					pDialog.hide();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				plistener.onErrorResponse(error);
				if(mEnableProgressbar){
					pDialog.hide();
				}
			}
		});
		
		// Set up after the request object exists so the cancel listener can refer to it, and
		// before queueing.
		if(mEnableProgressbar){
			pDialog.setMessage(mDialogMessage);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(mCancellable);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Volley does not deliver either callback for a cancelled request, so on this
					// path the dialog is already closed by the cancel itself.
					jsonObjReq.cancel();
				}
			});
			pDialog.show();
		}
		
		mController.addToRequestQueue(jsonObjReq, tag_json_obj);
	}
	
	//Get Request Return JSONArray
	public void JSONArrayRequest(String pURL,final OnSFVolleyArrayResponseListener plistener){
		
		String tag_json_arry = "json_array_req";
		String url = pURL;
		final ProgressDialog pDialog = new ProgressDialog(mContext);
		// This constructor issues a GET and expects a JSON array body; an object body fails as a
		// parse error.
		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				plistener.OnResponse(response);
				if(mEnableProgressbar){
					pDialog.hide();	
				}
					
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				plistener.onErrorResponse(error);
				if(mEnableProgressbar){
					pDialog.hide();
				}
				
			}
		});
		
		if(mEnableProgressbar){
			pDialog.setMessage(mDialogMessage);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(mCancellable);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					req.cancel();
				}
			});
			pDialog.show();
		}
		mController.addToRequestQueue(req, tag_json_arry);
	}
	
	//Get Request Return String
	public void Get(String pURL,final OnSFVolleyResponseStringListener plistener){
		
		String tag_string_req = "string_req";
		String url = pURL;
		final ProgressDialog pDialog = new ProgressDialog(mContext);
		// The response body is handed over as raw text, without parsing.
		StringRequest strReq = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				plistener.OnResponse(response);
				if(mEnableProgressbar){
					pDialog.hide();	
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				plistener.onErrorResponse(error);
				if(mEnableProgressbar){
					pDialog.hide();
				}
					
				}
			});
		

			
		if(mEnableProgressbar && pDialog!=null){
			pDialog.setMessage(mDialogMessage);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(mCancellable);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					strReq.cancel();
				}
			});
			pDialog.show();
		}
		
		mController.addToRequestQueue(strReq, tag_string_req);
	}

    //Request sent with POST, Return JSONObject
	public void Put(String pURL, final Map<String, String> pMap,
			final OnSFVolleyResponseListener plistener) {

		// Shares its tag with JSONRequest, so a cancel by tag hits both.
		String tag_json_obj = "json_obj_req";
		String url = pURL;
		final ProgressDialog pDialog = new ProgressDialog(mContext);
		// new JSONObject(pMap) turns each entry into a string field, e.g. a map {id=7} is sent as
		// {"id":"7"}.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.POST, url, new JSONObject(pMap),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						plistener.OnResponse(response);
						if (mEnableProgressbar) {
							pDialog.hide();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						plistener.onErrorResponse(error);
						if (mEnableProgressbar) {
							pDialog.hide();
						}
					}
				}) {

			//returnparams
			@Override
			protected Map<String, String> getParams() {
				// A JsonObjectRequest sends its JSON body, not these form params, so the map goes
				// out as that body, copied when the request is built.
				return pMap;
			}
		};

		if (mEnableProgressbar) {
			pDialog.setMessage(mDialogMessage);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(mCancellable);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					jsonObjReq.cancel();
				}
			});
			pDialog.show();
		}

		mController.addToRequestQueue(jsonObjReq, tag_json_obj);
	}

	
	//Request sent with POST, Return JSONObject With Custom HEaders
		public void PutHeaders(String pURL, final HashMap<String, String> pMap,
				final OnSFVolleyResponseListener plistener) {

			// Same tag as JSONRequest and Put, so all three share one tag.
			String tag_json_obj = "json_obj_req";
			String url = pURL;
			final ProgressDialog pDialog = new ProgressDialog(mContext);
			// Null body: this POST carries nothing beyond the headers taken from pMap.
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(
					Request.Method.POST, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							plistener.OnResponse(response);
							if (mEnableProgressbar) {
								pDialog.hide();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							plistener.onErrorResponse(error);
							if (mEnableProgressbar) {
								pDialog.hide();
							}
						}
					}) {

				//return headers
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					// The whole header set comes from the caller's map; nothing is added here.
					return pMap;

				}
			};

			if (mEnableProgressbar) {
				pDialog.setMessage(mDialogMessage);
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.setCancelable(mCancellable);
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						jsonObjReq.cancel();
					}
				});
				pDialog.show();
			}

			mController.addToRequestQueue(jsonObjReq, tag_json_obj);
		}

		//Load Image In NetworkImageView
	public void LoadImageInNetWorkImageView(NetworkImageView pNetworkImageView, String PImageURL){
		ImageLoader imageLoader = mController.getImageLoader();
		// The view runs the load itself through the shared ImageLoader, so no listener is
		// involved.
		pNetworkImageView.setImageUrl(PImageURL, imageLoader);
	}

	//Load Image In ImageView
	public void LoadImageInImageView(final ImageView pImageView, String pImageURL, final OnSFVolleyLoadImageViewListener pListener){
		ImageLoader imageLoader = mController.getImageLoader();
		imageLoader.get(pImageURL, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pListener.onErrorResponse(error);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley's ImageLoader may call this at once with a null bitmap when the image is
				// not cached and again once it arrives, so the view is set only when a bitmap
				// exists, while the caller's listener sees both calls.
				if (response.getBitmap() != null) {
					pImageView.setImageBitmap(response.getBitmap());
				}
				pListener.onResponse(response,isImmediate);
			}
		});
	}

	//Load Image In ImageView With Loading and Error Icon
	public void LoadImageInImageViewWithPlaceHolders(ImageView pImageView, String pImageURL, int pIco_loading_Drawable, int PIco_error_Drawable){
		ImageLoader imageLoader = mController.getImageLoader();
		// getImageListener shows the loading drawable first, then the bitmap or the error
		// drawable; both ints must be drawable resource ids.
		imageLoader.get(pImageURL, ImageLoader.getImageListener(pImageView,pIco_loading_Drawable,PIco_error_Drawable));
	}

	//Loading request from cache
	public void LoadingRequestFromCache(String URL,OnSFVolleyLoadingRequestFromCacheListener listener){
		// Get a RequestQueue
		RequestQueue queue = mController.getRequestQueue();
		Cache cache = queue.getCache();
		// Looks the entry up by the raw URL string, which is how Volley keys cached GET responses.
		Cache.Entry entry = cache.get(URL);
		if(entry!=null) {
			try {
				// Decodes the cached body as UTF-8 whatever charset the server declared.
				String data = new String(entry.data, "UTF-8");
				listener.onResponse(data);
			} catch (UnsupportedEncodingException e) {
				listener.onErrorResponse(e.getMessage());
			}
		}
		else {
			// A missing entry goes to the error callback; no network fetch is started.
			listener.onErrorResponse("Cached response doesn't exists.");
		}
	}

	//Invalidate The Cached data
	public void InvalidateCache(String gURL){
		RequestQueue queue = mController.getRequestQueue();
		Cache cache = queue.getCache();
		// Passing true also expires the hard TTL, so the next request for this URL refetches
		// instead of serving the stale entry.
		cache.invalidate(gURL, true);
	}
	//Remove the cached data
	public void RemoveCache(String gURL){
		RequestQueue queue = mController.getRequestQueue();
		Cache cache = queue.getCache();
		cache.remove(gURL);
	}
	//Remove All Cached Data
	public void RemoveAllCache(){
		RequestQueue queue = mController.getRequestQueue();
		Cache cache = queue.getCache();
		cache.clear();
	}

	//Cancel Single Request
	public  void CancelSingleRequest(){
		// Cancels every request in the controller's queue tagged feed_request, not one particular
		// request.
		mController.getRequestQueue().cancelAll("feed_request");
	}

	public  void TestCancelAllRequest(){
	}

	//Defining the priority of the request
	public void RequestPriority(String gURL,final Request.Priority priority,final OnSFVolleyRequestPriorityListener pListener){
		final ProgressDialog pDialog = new ProgressDialog(mContext);
		// Queued directly below with no tag, so no tag-based cancel reaches it.
		StringRequest strReq = new StringRequest(Request.Method.GET,
				gURL, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pListener.OnResponse(response);
						if (mEnableProgressbar){
							pDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pListener.onErrorResponse(error);
						if (mEnableProgressbar) {
							pDialog.dismiss();
						}

					}
				}){
			@Override
			public Request.Priority getPriority() {
				// Volley reads the priority when ordering waiting requests, so the listener can be
				// told more than once per request; its int return is ignored.
				pListener.getPriority(priority);
				return priority;
			}
		};



		if(mEnableProgressbar){
			pDialog.setMessage(mDialogMessage);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(mCancellable);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					strReq.cancel();
				}
			});
			pDialog.show();
		}
		mController.getRequestQueue().add(strReq);
	}

	//Set true progressbar
		public void EnableProgressbar(){
			mEnableProgressbar = true;
		}
	
	//SetLoading False
		public void DisableProgressbar(){
			mEnableProgressbar = false;
		}
		
		//Set Loading Message
		public void setLoadingMessage(String pMessage){
			mDialogMessage = pMessage;
		}
		
		//Set If it Cancellable
		public void setCancellable(boolean pCancellable){
			mCancellable = pCancellable;
		}


		//Upload image in server
	public void uploadImage(Bitmap bitmap, String gURL,final String pImageFieldName, final Map<String,String> pParams, final OnSFVolleyResponseStringListener pListener){
		final ProgressDialog pDialog = new ProgressDialog(mContext);

		final String encodedString;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Compressed and Base64-encoded on the calling thread before queueing, as JPEG at quality
		// 90; Base64.DEFAULT inserts line breaks, which the server has to accept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		byte[] byte_arr = stream.toByteArray();
		encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
		// The controller's shared queue, as the other requests use.
		RequestQueue rq = mController.getRequestQueue();
		String url = gURL;
		StringRequest stringRequest =   new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Unlike Get and Post, the dialog is closed before the caller's listener
						// runs.
						if (mEnableProgressbar) {
							pDialog.dismiss();
						}
						pListener.OnResponse(response);
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mEnableProgressbar){
							pDialog.dismiss();
						}

						pListener.onErrorResponse(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Puts the image into the caller's map under pImageFieldName, overwriting any
				// entry with that key, so pParams must be mutable and the caller's map keeps the
				// image; repeated calls rewrite the same value.
				pParams.put(pImageFieldName, encodedString);
				return pParams;
			}
		};

		if(mEnableProgressbar){
			pDialog.setMessage(mDialogMessage);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(mCancellable);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					stringRequest.cancel();
				}
			});
			pDialog.show();
		}

		// Initial timeout of 0 ms, at most one retry, and a multiplier of 1.0, so the timeout is
		// unchanged on the retry.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				0,
				1,
				1.0F));
		rq.add(stringRequest);

	}



	/**
	 * Sends pParams as a form-encoded POST body and returns the response text; Volley reads the
	 * map when it builds the body, not when Post is called.
	 */
	public void Post(String gURL,final Map<String, String> pParams,final OnSFVolleyResponseStringListener pListener){

		final ProgressDialog pDialog = new ProgressDialog(mContext);
			// The controller's shared queue, as the other requests use.
			RequestQueue rq = mController.getRequestQueue();
			String url = gURL;
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							pListener.OnResponse(response);
							if (mEnableProgressbar) {
								pDialog.dismiss();
							}
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							pListener.onErrorResponse(error);
							if(mEnableProgressbar)
								pDialog.dismiss();



						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					return pParams;
				}
			};

			if(mEnableProgressbar){
				pDialog.setMessage(mDialogMessage);
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.setCancelable(mCancellable);
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						stringRequest.cancel();
					}
				});
				pDialog.show();
			}

			rq.add(stringRequest);



	}



	//Listener For JSONObject
	public interface OnSFVolleyResponseListener{

		/**
		 * Success callback shared by JSONRequest, Put and PutHeaders.
		 */
		void OnResponse(JSONObject response);

		/**
		 * Receives network failures, error HTTP statuses and JSON parse errors alike.
		 */
		void onErrorResponse(VolleyError error);
	}

	//Listener For JSONArray
	public interface OnSFVolleyArrayResponseListener{

		/**
		 * Success callback for JSONArrayRequest.
		 */
		void OnResponse(JSONArray response);

		void onErrorResponse(VolleyError error);
	}
	
	//Listener For String
	public interface OnSFVolleyResponseStringListener{
		
		/**
		 * Used by Get, Post and uploadImage; the argument is the raw response text.
		 */
		void OnResponse(String response);
		
		void onErrorResponse(VolleyError error);
	}

	// Listener For Loading Image In ImageView
	public interface OnSFVolleyLoadImageViewListener{

		/**
		 * May fire twice for one load: first immediately, possibly with a null bitmap, then with
		 * the image.
		 */
		void onResponse(ImageLoader.ImageContainer response, boolean isImmediate);

		void onErrorResponse(VolleyError error);
	}


	/**
	 * Both methods are called synchronously inside LoadingRequestFromCache, on the caller's
	 * thread.
	 */
	public interface OnSFVolleyLoadingRequestFromCacheListener{
		void onResponse(String data);
		void onErrorResponse(String message);
	}

	public interface OnSFVolleyRequestPriorityListener{
		void OnResponse(String response);
		/**
		 * Receives the priority each time Volley reads it.
		 */
		int getPriority(Request.Priority priority);
		void onErrorResponse(VolleyError error);
	}
}
