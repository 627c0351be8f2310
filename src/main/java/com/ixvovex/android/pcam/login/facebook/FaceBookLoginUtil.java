package com.ixvovex.android.pcam.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Singleton over the Facebook SDK login. open() prepares the SDK and the result callback; the
 * login itself starts from the login button, the logout from the logout button.
 */
public class FaceBookLoginUtil {

	private static FaceBookLoginUtil instance;

	private Activity activity;
	private List<String> permissions = Arrays.asList("public_profile");
	private boolean publishPermission;
	private CallbackManager callbackManager;
	private LogInStateListener logInStateListener;
	private LogOutStateListener logOutStateListener;

	public static FaceBookLoginUtil getInstance() {
		if (instance == null) {
			instance = new FaceBookLoginUtil();
		}
		return instance;
	}

	public void setFaceBookLoginActivity(Activity activity) {
		this.activity = activity;
	}

	public void setFaceBookLoginButton(View loginButton) {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open();
				if (publishPermission) {
					com.facebook.login.LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
				} else {
					com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
				}
			}
		});
	}

	public void setFaceBookReadPermission(String arrayPermission) {
		permissions = Arrays.asList(arrayPermission == null ? new String[]{"public_profile"} : arrayPermission.split(","));
		publishPermission = false;
	}

	public void setFaceBookPublishPermission(String arrayPermission) {
		permissions = arrayPermission == null ? null : Arrays.asList(arrayPermission.split(","));
		publishPermission = true;
	}

	public void setOnFaceBookLoginStateListener(LogInStateListener logInStateListener) {
		this.logInStateListener = logInStateListener;
	}

	public void setFaceBookLogOutButton(View logoutButton) {
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.facebook.login.LoginManager.getInstance().logOut();
				if (logOutStateListener != null) {
					logOutStateListener.OnLogOutListener(true, null);
				}
			}
		});
	}

	public void setOnFaceBookLogOutListener(LogOutStateListener logOutStateListener) {
		this.logOutStateListener = logOutStateListener;
	}

	public void open() {
		if (!FacebookSdk.isInitialized() && activity != null) {
			FacebookSdk.sdkInitialize(activity.getApplicationContext());
		}
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
			com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult result) {
							fetchUser(result.getAccessToken());
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(FacebookException error) {
							if (logInStateListener != null) {
								logInStateListener.OnLoginError(error.getMessage());
							}
						}
					});
		}
	}

	private void fetchUser(final AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (logInStateListener == null) {
					return;
				}
				if (object == null) {
					logInStateListener.OnLoginError(response.getError() == null ? null : response.getError().getErrorMessage());
					return;
				}
				User user = new User();
				user.setUserId(object.optString("id"));
				user.setUserName(object.optString("name"));
				user.setLink(object.optString("link"));
				logInStateListener.OnLoginSuccess(user, accessToken.getToken());
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDestory() {
		if (callbackManager != null) {
			com.facebook.login.LoginManager.getInstance().unregisterCallback(callbackManager);
			callbackManager = null;
		}
		activity = null;
		logInStateListener = null;
		logOutStateListener = null;
	}
}
