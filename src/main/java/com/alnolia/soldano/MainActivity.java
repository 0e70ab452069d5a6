/*
 * Entry screen that joins an event by code: the connect button, or an identifier saved from an
 * earlier successful join, calls connectToEvent, which POSTs the identifier through a Volley
 * queue. On an "ok" reply that carries data, the url and identifier of the first data entry go
 * into default shared preferences and AdminActivity starts; otherwise a toast reports a connection
 * error. A help image opens a full-screen popup showing the instructions drawable.
 */
package com.alnolia.soldano;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ceylonlabs.imageviewpopup.ImagePopup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Default shared preferences: connectToEvent writes "eventUrl" and "identifier" here, and
     * onCreate reads "identifier" back to reconnect automatically.
     */
    SharedPreferences prefs;
    /**
     * Created in onCreate, used by connectToEvent and stopped in onDestroy.
     */
    RequestQueue queue;
    Button connect;
    TextView eventIdentifier;
    ProgressBar progressBar;

    ImagePopup imagePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        queue = Volley.newRequestQueue(this);

        connect = findViewById(R.id.connect);
        eventIdentifier = findViewById(R.id.eventCode);
        progressBar = findViewById(R.id.progressBar);
        // Stays hidden until a request is in flight; both Volley callbacks hide it again.
        progressBar.setVisibility(View.INVISIBLE);
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The typed text is sent unchecked; an empty code is still posted and the server's
                // reply decides the outcome.
                connectToEvent(eventIdentifier.getText().toString());
            }
        });

        imagePopup = new ImagePopup(this);
        imagePopup.setWindowHeight(1400); // Optional
        imagePopup.setWindowWidth(800); // Optional
        imagePopup.setBackgroundColor(Color.BLACK);  // Optional
        imagePopup.setFullScreen(true); // Optional
        imagePopup.setHideCloseIcon(true);  // Optional
        imagePopup.setImageOnClickClose(true);  // Optional

        // helpImageView is the tap target, while the popup shows the drawable already set on
        // instrImageView, so that image must be present in the layout before initiatePopup runs.
        ImageView image = findViewById(R.id.helpImageView);
        ImageView instr = findViewById(R.id.instrImageView);
        Drawable drawable = instr.getDrawable();

        imagePopup.initiatePopup(drawable); // Load Image from Drawable
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePopup.viewPopup();
            }
        });

        // Because of this stored identifier, a successful join persists across launches: the
        // screen reconnects at once and, on success, goes straight to AdminActivity. The progress
        // bar is not shown for this automatic attempt.
        String identifier = PreferenceManager.getDefaultSharedPreferences(this).getString("identifier", "");
        if(!identifier.isEmpty()) {
            connectToEvent(identifier);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting are not sent after
        // the screen is gone.
        queue.stop();
    }

    /**
     * Adds to the screen's Volley queue a POST of the identifier to the connect URL.
     */
    private void connectToEvent(final String identifier) {


        // Volley delivers both listeners on the main thread, so they can update views and show
        // toasts directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, getString(R.string.connect_url),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("connect Response: " + response);
                            progressBar.setVisibility(View.INVISIBLE);
                            JSONObject resp = new JSONObject(response);
                            // getString throws JSONException when "status" is absent, which jumps
                            // to the catch block and its error toast; malformed JSON fails the
                            // same way one line earlier.
                            String status = resp.getString("status");
                            System.out.println("connect Response: " + response + "Status: " + status);

                            Spanned sp = Html.fromHtml("<span><b>asd</b></span>");
                            System.out.println("connect Response: " + sp);


                            // Only status "ok" together with a "data" key counts as success; for
                            // example {"status":"error"}, or {"status":"ok"} without data, shows
                            // the error toast.
                            if (resp.has("status") && resp.getString("status").equals("ok") && resp.has("data")) {
                                JSONArray dataJson = resp.getJSONArray("data");
                                // Only the first element of the data array is used; an empty array
                                // throws and ends in the catch block.
                                String url = dataJson.getJSONObject(0).getString("url");
                                // This shadows the parameter, so the identifier saved below is the
                                // one the server returned, which may differ from the typed text.
                                String identifier = dataJson.getJSONObject(0).getString("identifier");

                                Context context = getBaseContext();
                                CharSequence text = "Successfully connected to "+url;
                                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                                toast.show();

                                // Both values are written before AdminActivity starts; the saved
                                // identifier is what onCreate reconnects with on the next launch.
                                prefs.edit().putString("eventUrl", url).apply();
                                prefs.edit().putString("identifier", identifier).apply();

                                Intent i = new Intent(getApplicationContext(), AdminActivity.class);
                                startActivity(i);
                            }
                            else {
                                Context context = getBaseContext();
                                CharSequence text = "Connection error, please make sure the event code is correct and you are connected to the internet.";
                                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            System.out.println("connect Response error: " + e.getMessage());
                            Context context = getBaseContext();
                            CharSequence text = "Connection error, please make sure the event code is correct and you are connected to the internet.";
                            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                            toast.show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure the spinner is hidden and the stack trace
                        // printed; no toast is shown.
                        progressBar.setVisibility(View.INVISIBLE);
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                params.put("identifier", identifier);
                return params;
            }
        };
        // The request runs asynchronously: connectToEvent returns at once, and the result arrives
        // through the listeners above.
        queue.add(postRequest);
    }
}
