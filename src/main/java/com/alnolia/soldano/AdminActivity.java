/*
 * An Android screen for event staff that looks up an attendee by QR code, shows their answers,
 * workshops and tickets, and can sign them in. onCreate fills the views, shows the search controls
 * and sends two Volley POSTs. loadWorkshops fills the workshop spinner, and the chosen id goes
 * into SharedPreferences. loadTickets builds ticketsMap and only then calls loadUserInfo for a
 * code passed in the launching intent, so ticket names can be resolved. loadUserInfo stores the
 * cleaned code in lastQRCode, which signInUser later sends with the stored "identifier" and
 * "workshopId". The screen switches between search mode and user mode by setting view visibility.
 */
package com.alnolia.soldano;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AdapterView.OnItemSelectedListener methods at the end have empty bodies; workshop selection
 * goes through the NiceSpinner listener set in loadWorkshops.
 */
public class AdminActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    TextView workshopsLabel;
    ImageButton disconnect;
    Button scanQR;
    EditText editUserCode;
    Button submitUserCode;
    ImageView scanHand;
    ListView userFieldsList;
    Button dismiss;
    Button backBtn;
    Button signin;
    SharedPreferences prefs;
    RequestQueue queue;
    /**
     * Set by loadUserInfo to the trimmed code with control characters removed, and sent as "qr" by
     * signInUser, so a sign-in always refers to the most recent lookup; null until a lookup
     * starts.
     */
    String lastQRCode;
    TextView ticketLabel;

    NiceSpinner workshopList;
    TextView eventUrl;
    /**
     * Ticket catalog keyed by ticket id, rebuilt by loadTickets on each array response; stays null
     * until then, which is why loadUserInfo checks it for null before reading.
     */
    HashMap<String,Ticket> ticketsMap;

    /**
     * When workshops are listed, this holds the spinner labels in the same order as workShopIds,
     * so one spinner position indexes both lists; position 0 is the "No workshop" entry.
     */
    private ArrayList<Spanned> workshopItems = new ArrayList<Spanned>();

    /**
     * Index 0 always holds "-1", the id that signInUser treats the same as no workshop.
     */
    public ArrayList<String> workShopIds = new ArrayList<String>();

    /**
     * A modal dialog with a single neutral OK button that only closes it; every sign-in failure
     * and the dismiss confirmation use it.
     */
    private void showAlert(String text)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(text);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        // Default preferences hold "identifier", "eventUrl" and "workshopId", which every request
        // and the disconnect button read or write.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        queue = Volley.newRequestQueue(this);

        workshopsLabel = findViewById(R.id.workshopsLabel);

        ticketLabel = findViewById(R.id.ticketsLabel);

        disconnect = findViewById(R.id.disconnect);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Empty strings replace the stored identifier, event url and workshop choice, so
                // later requests send an empty identifier and loadWorkshops falls back to index 0.
                prefs.edit()
                        .putString("identifier","")
                        .putString("eventUrl","")
                        .putString("workshopId","")
                        .apply();

                // After the stored values are cleared, control goes to MainActivity.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        scanQR = findViewById(R.id.scanQR);
        scanQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the camera scanner screen; this activity reads a "qrCode" extra from its
                // own launching intent in onCreate.
                Intent i = new Intent(getApplicationContext(), QRCodes.class);
                startActivity(i);
            }
        });

        editUserCode = findViewById(R.id.editUserCode);

        submitUserCode = findViewById(R.id.submitUserCode);
        submitUserCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text goes through unchanged; loadUserInfo trims it and removes control
                // characters before sending it.
                String qrCode = editUserCode.getText().toString();
                loadUserInfo(qrCode);
            }
        });

        scanHand = findViewById(R.id.scanHand);

        userFieldsList = findViewById(R.id.userFieldsList);

        dismiss = findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissUser();
            }
        });

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backFromInfo();
            }
        });

        signin = findViewById(R.id.signin);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInUser();
            }
        });



        // Starting state is search mode: the scan and manual-entry controls show, and the
        // user-detail controls are hidden. INVISIBLE keeps their layout space reserved.
        scanQR.setVisibility(View.VISIBLE);
        editUserCode.setVisibility(View.VISIBLE);
        submitUserCode.setVisibility(View.VISIBLE);
        scanHand.setVisibility(View.VISIBLE);
        dismiss.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.INVISIBLE);
        signin.setVisibility(View.INVISIBLE);
        userFieldsList.setVisibility(View.INVISIBLE);

        eventUrl = findViewById(R.id.eventUrl);
        eventUrl.setText(prefs.getString("eventUrl",null));

        // Assigned before loadTickets runs, because its response handler and loadUserInfo change
        // this list's visibility and adapter.
        ticketList = findViewById(R.id.ticketList);


        workshopList = findViewById(R.id.workshopList);
        // The workshop and ticket requests are queued one after the other, and their responses can
        // come back in either order.
        loadWorkshops();

        // The code stays null when the intent has no extras or no "qrCode" key. In that case
        // loadTickets only builds the catalog and runs no lookup.
        String qrCode = null;
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            qrCode = extras.getString("qrCode");
        }
        // The lookup is chained inside loadTickets so that ticketsMap exists when the user's
        // tickets are rendered.
        loadTickets(qrCode);




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the request queue's dispatchers when the screen is destroyed.
        queue.stop();
    }

    /**
     * Only resets the screen to search mode and confirms with an alert; no request is sent to the
     * server. lastQRCode keeps the previous code.
     */
    private void dismissUser(){
        scanQR.setVisibility(View.VISIBLE);
        editUserCode.setVisibility(View.VISIBLE);
        submitUserCode.setVisibility(View.VISIBLE);
        scanHand.setVisibility(View.VISIBLE);
        dismiss.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.INVISIBLE);
        signin.setVisibility(View.INVISIBLE);
        userFieldsList.setVisibility(View.INVISIBLE);

        // The ticket list and its label are hidden as well, because loadUserInfo may have made
        // them visible.
        ticketList.setVisibility(View.INVISIBLE);
        ticketLabel.setVisibility(View.INVISIBLE);

        showAlert("The user has been dismissed.");
    }

    /**
     * Same reset to search mode as dismissUser, but with no alert.
     */
    private void backFromInfo(){
        scanQR.setVisibility(View.VISIBLE);
        editUserCode.setVisibility(View.VISIBLE);
        submitUserCode.setVisibility(View.VISIBLE);
        scanHand.setVisibility(View.VISIBLE);
        dismiss.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.INVISIBLE);
        signin.setVisibility(View.INVISIBLE);
        userFieldsList.setVisibility(View.INVISIBLE);

        ticketList.setVisibility(View.INVISIBLE);
        ticketLabel.setVisibility(View.INVISIBLE);
    }
    /**
     * POSTs to signin_url and counts as success only when the top-level "status" is lowercase
     * "ok", data.status is uppercase "OK" and data.response is "allOK". Every other shape, a
     * missing key or a network error shows the same failure alert.
     */
    private void signInUser(){

        StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.signin_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("connect Response: " + response);
                            JSONObject jobj = new JSONObject(response);
                            if(jobj.has("status")){
                                String status = jobj.getString("status");
                                if(status.equals("ok")){
                                    if(jobj.has("data")){
                                        JSONObject data = jobj.getJSONObject("data");
                                        if(data.has("status")){
                                            String dataStatus = data.getString("status");
                                            if(dataStatus.equals("OK")){
                                                if(data.has("response")){
                                                    String dataResponse = data.getString("response");
                                                    if(dataResponse.equals("allOK")){
                                                        showAlert("The user has been successfully signed in!");
                                                        // On success the screen goes back to the search
                                                        // controls; the ticket list, its label and backBtn
                                                        // keep their current visibility.
                                                        scanQR.setVisibility(View.VISIBLE);
                                                        editUserCode.setVisibility(View.VISIBLE);
                                                        submitUserCode.setVisibility(View.VISIBLE);
                                                        scanHand.setVisibility(View.VISIBLE);
                                                        dismiss.setVisibility(View.INVISIBLE);
                                                        signin.setVisibility(View.INVISIBLE);
                                                        userFieldsList.setVisibility(View.INVISIBLE);
                                                    }
                                                    else{//response not allOK
                                                        showAlert("Attention: Sign in failed! Please try again or contact the administrators.");
                                                    }
                                                }
                                                else{//no response
                                                    showAlert("Attention: Sign in failed! Please try again or contact the administrators.");
                                                }
                                            }
                                            else{//dataStatus not OK
                                                showAlert("Attention: Sign in failed! Please try again or contact the administrators.");
                                            }
                                        }
                                        else{//no dataStatus
                                            showAlert("Attention: Sign in failed! Please try again or contact the administrators.");
                                        }
                                    }else{//no data
                                        showAlert("Attention: Sign in failed! Please try again or contact the administrators.");
                                    }

                                }  else{//status not ok
                                    showAlert("Attention: Sign in failed! Please try again or contact the administrators.");
                                }
                            } else{//no status
                                showAlert("Attention: Sign in failed! Please try again or contact the administrators.");
                            }

                        } catch (JSONException error) {
                            // Unparseable JSON is reported with a toast about connectivity rather
                            // than the sign-in failure alert.
                            System.out.println("connect Response error: " + error.getMessage());
                            Toast.makeText(AdminActivity.this.getBaseContext(), "Connection Error: Please make sure you are connected to the internet and try again.", Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Volley calls this for network failures and error HTTP statuses, so the attendee
                // gets the same message as a rejected sign-in.
                showAlert("Attention: Sign in failed! Please try again or contact the administrators.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("identifier", prefs.getString("identifier",""));
                String workshopId = prefs.getString("workshopId","");
                // The workshop is left out when none is stored ("") or when the "No workshop"
                // entry ("-1") was picked. Example: spinner position 0 stores "-1", so only
                // identifier and qr are sent.
                if(!workshopId.isEmpty() && !workshopId.equals("-1")){
                    params.put("workshopId", workshopId);
                }

                // The code from the last lookup, not the current text in editUserCode.
                params.put("qr", lastQRCode);

                System.out.println("hello identifier: " + prefs.getString("identifier",""));
                System.out.println("hello workshop: " + workshopId);
                System.out.println("hello lastQRCode: " + lastQRCode);
                System.out.println(params);

                return params;
            }
        };

        // Adding the request to the queue
        queue.add(strRequest);

    }

    /**
     * POSTs the stored identifier to workshops_url. The response nests three arrays: groups, then
     * "workshopDates", then "workshops". Only each workshop's "workshopText" and "workshopId"
     * reach the spinner, flattened in order.
     */
    private void loadWorkshops(){

        StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.workshops_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("connect Response: " + response);
                            JSONObject jObject = new JSONObject(response);

                            // Hidden first, so that a response that fails to parse leaves the
                            // spinner and its label hidden.
                            workshopList.setVisibility(View.INVISIBLE);
                            workshopsLabel.setVisibility(View.INVISIBLE);

                            // Both lists are cleared and seeded together so that a reload does not
                            // duplicate entries and index 0 stays the "-1" entry.
                            workshopItems.clear();
                            workShopIds.clear();
                            workshopItems.add(Html.fromHtml("     No workshop     "));
                            workShopIds.add("-1");

                            if(jObject.has("status") && jObject.getString("status").equals("ok") && jObject.has("data")){
                                JSONObject data = jObject.getJSONObject("data");
                                if(data.has("workshops")){
                                    JSONArray workshops = data.getJSONArray("workshops");
                                    int wsgSize = workshops.length();
                                    // Example: one group with two dates holding 2 and 1 workshops
                                    // gives labels "No workshop", w1, w2, w3 and ids "-1", id1,
                                    // id2, id3, so spinner position 2 maps to id2.
                                    for(int i=0; i<wsgSize; i++){
                                        JSONObject wsg = workshops.getJSONObject(i);
                                        // Each level uses getString or getJSONArray, so any
                                        // missing key throws JSONException and the catch shows the
                                        // connectivity toast.
                                        String workshopGroupText = wsg.getString("workshopGroupText");

                                        JSONArray dates = wsg.getJSONArray("workshopDates");
                                        int datesSize = dates.length();
                                        for(int k=0;k<datesSize;k++){
                                            JSONObject date = dates.getJSONObject(k);
                                            String workshopDateText = date.getString("workshopDateText");
                                            JSONArray wsArr = date.getJSONArray("workshops");
                                            int wsSize = wsArr.length();
                                            for(int j=0;j<wsSize;j++){
                                                JSONObject workshop = wsArr.getJSONObject(j);
                                                String wsName = workshop.getString("workshopText");
                                                String wsId = workshop.getString("workshopId");
                                                // Html.fromHtml lets markup in the server's workshop
                                                // text style the spinner entry.
                                                workshopItems.add(Html.fromHtml(wsName));
                                                workShopIds.add(wsId);
                                            }
                                        }
                                    }
                                    workshopList.setVisibility(View.VISIBLE);
                                    workshopsLabel.setVisibility(View.VISIBLE);
                                } else{
                                    // With no "workshops" key the spinner stays hidden, and a grey
                                    // label is added to the label list only.
                                    workshopList.setVisibility(View.INVISIBLE);
                                    workshopsLabel.setVisibility(View.INVISIBLE);
                                    workshopItems.add(Html.fromHtml("&emsp;<font color=\"#aaaaaa\">     No workshop     </font>"));
                                }
                                // The adapter is rebuilt on each response, after both lists are
                                // complete.
                                WorkshopAdapter adapter = new WorkshopAdapter(AdminActivity.this, workshopItems);
                                workshopList.setAdapter(adapter);
                                workshopList.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener(){
                                    @Override
                                    public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                                        // The chosen position's id is saved at once, so signInUser
                                        // picks it up without a further step.
                                        String wid = workShopIds.get(position);
                                        prefs.edit()
                                                .putString("workshopId",wid)
                                                .apply();
                                    }
                                });

                                //init selected workshop
                                String selectedwid = prefs.getString("workshopId","");
                                // Restores the stored choice by looking up its id in the new list,
                                // not by its old position, because the list can change between
                                // loads.
                                if(!selectedwid.isEmpty()){
                                    int index = workShopIds.indexOf(selectedwid);
                                    // Example: the stored "42" is no longer in the response, so
                                    // indexOf gives -1. The selection drops to position 0 and "-1"
                                    // is saved, and signInUser then sends no workshop.
                                    if(index < 0){//stored workshop no longer offered: back to "No workshop"
                                        index = 0;
                                        prefs.edit().putString("workshopId", workShopIds.get(0)).apply();
                                    }
                                    workshopList.setSelectedIndex(index);
                                }
                                else{
                                    // Nothing is written here, so the stored value stays "", which
                                    // signInUser also treats as no workshop.
                                    workshopList.setSelectedIndex(0);//no workshop selected
                                }

                            } else {
                                // Reached when the top-level status is not "ok" or "data" is
                                // missing; the message points to a wrong event code.
                                Toast.makeText(AdminActivity.this.getBaseContext(), "Connection error, please make sure the event code is correct and you are connected to the internet.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException error) {
                            System.out.println("connect Response error: " + error.getMessage());
                            Toast.makeText(AdminActivity.this.getBaseContext(), "Connection Error: Please make sure you are connected to the internet and try again.", Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures here are only logged, so the spinner stays hidden with no
                // message to the user.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("identifier", prefs.getString("identifier",""));

                return params;
            }
        };

        // Adding the request to the queue
        queue.add(strRequest);
    }

    /**
     * POSTs the identifier to tickets_url and builds ticketsMap from an array of ticket objects.
     * Only when the top-level status is "ok" does it go on to look up qrCode. On a parse error, a
     * bad status or a network error the passed code is never looked up.
     */
    private void loadTickets(String qrCode){

        StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.tickets_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("load tickets Response: " + response);
                            JSONObject jObject = new JSONObject(response);

                            ticketList.setVisibility(View.INVISIBLE);
                            ticketLabel.setVisibility(View.INVISIBLE);

                            if(jObject.has("status") && jObject.getString("status").equals("ok") && jObject.has("data")){
                                // "data" is either an object or an array. Each opt call returns
                                // null for the other type, so the branches below tell apart an
                                // object reply (logged as no tickets, ticketsMap unchanged) from
                                // an array reply (the catalog).
                                JSONObject data = jObject.optJSONObject("data");
                                JSONArray dataArray = jObject.optJSONArray("data");
                                if(data!=null){
                                    System.out.println("Tickets: no tickets");
                                }
                                else if(dataArray!=null){
                                    System.out.println("Tickets: OK");

                                    // A new map replaces the old one on each array response. It is
                                    // assigned before the loop, so a JSONException partway through
                                    // leaves a partly filled map.
                                    ticketsMap = new HashMap<String, Ticket>();
                                    int size = dataArray.length();
                                    for(int i=0;i<size;i++){
                                        JSONObject ticketObj = dataArray.getJSONObject(i);

                                        // A repeated id replaces the earlier entry, so the last
                                        // ticket with that id wins.
                                        String ticketId = ticketObj.getString("id");

                                        // All six keys are read with getString, and every value is
                                        // kept as a string, including price and enabled. One
                                        // missing key aborts the whole loop.
                                        Ticket t = new Ticket(ticketObj.getString("id"), ticketObj.getString("type"),
                                                ticketObj.getString("price"), ticketObj.getString("name"),
                                                ticketObj.getString("description"), ticketObj.getString("enabled"));
                                        ticketsMap.put(ticketId, t);
                                    }


                                }else{
                                    System.out.println("Tickets: ticket array error");
                                }

                                // show the user of the scanned code, if any, whether or not the
                                // event has tickets
                                if(qrCode!=null){
                                    // Also runs after an object "data" or a malformed one, so the
                                    // attendee is still shown, just without catalog names for
                                    // their tickets.
                                    loadUserInfo(qrCode);
                                }

                            } else {
                                Toast.makeText(AdminActivity.this.getBaseContext(), "Connection error, please make sure the event code is correct and you are connected to the internet.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException error) {
                            System.out.println("connect Response error: " + error.getMessage());
                            Toast.makeText(AdminActivity.this.getBaseContext(), "Connection Error: Please make sure you are connected to the internet and try again.", Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged, so a failed catalog request also drops the code passed in the
                // intent without telling the user.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("identifier", prefs.getString("identifier",""));

                return params;
            }
        };

        // Adding the request to the queue
        queue.add(strRequest);

    }


    /**
     * Holds one ticket type from the catalog as plain strings. loadUserInfo reads only its name
     * and price. It is an inner class, so each instance is tied to this activity.
     */
    class Ticket{
        String id,type,price,name,description,enabled;

                        public Ticket(String id,String type, String price,String name, String description, String enabled){
            this.id = id;
            this.type = type;
            this.price = price;
            this.name = name;
            this.description = description;
            this.enabled = enabled;
    }

        public String getId() {
            return id;
        }

        /**
         * Each setter returns this so that calls can be chained.
         */
        public Ticket setId(String id) {
            this.id = id;
            return this;
        }

        public String getType() {
            return type;
        }

        public Ticket setType(String type) {
            this.type = type;
            return this;
        }

        public String getPrice() {
            return price;
        }

        public Ticket setPrice(String price) {
            this.price = price;
            return this;
        }

        public String getName() {
            return name;
        }

        public Ticket setName(String name) {
            this.name = name;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public Ticket setDescription(String description) {
            this.description = description;
            return this;
        }

        public String getEnabled() {
            return enabled;
        }

        public Ticket setEnabled(String enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    /**
     * Declared here but assigned in onCreate; it shows the tickets of the attendee being looked
     * up.
     */
    ListView ticketList;
    /**
     * Cleans the code, remembers it for sign-in and POSTs identifier and qr to userinfo_url. For
     * an accepted attendee status it shows one line per answer field, one per workshop and one per
     * known ticket, then switches to user mode with dismiss and signin shown. A null code would
     * throw at trim; both callers pass non-null values.
     */
    private void loadUserInfo(String code){

        code = code.trim();
        //remove non visible characters like 0x0a, 0x00 etc
        code = code.replaceAll("\\p{C}", "");


        lastQRCode = code;

        System.out.println("eeee qr code: *" + code + "*");
        System.out.println("eeee identifier: " + prefs.getString("identifier",""));

        // The anonymous request class below can only capture effectively final locals, and code
        // is reassigned above, so the cleaned value is copied into a variable that is never
        // reassigned.
        String qrCode = code;
        StringRequest strRequest = new StringRequest(Request.Method.POST, getString(R.string.userinfo_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("eee connect Response: " + response);
                            JSONObject jobj = new JSONObject(response);

                            // A missing "status" or "data", or a status other than "ok", ends the
                            // handler with no message and the screen stays in search mode.
                            if(jobj.has("status")){
                                String status = jobj.getString("status");
                                if(status.equals("ok")){
                                    if(jobj.has("data")){
                                        JSONObject data = jobj.getJSONObject("data");
                                        // The answers object and its status are required, and a
                                        // missing one throws into the toast below.
                                        JSONObject answers = data.getJSONObject("answers");
                                        String answerStatus = answers.getString("status");
                                        // Only these four answer statuses count as an attendee;
                                        // any other shows the not-registered alert at the end.
                                        if(answerStatus.equals("registered") || answerStatus.equals("manually") || answerStatus.equals("accepted") || answerStatus.equals("arrived")){
                                            //this is an actual user
                                            ArrayList<Spanned> userInfo = new ArrayList<Spanned>();


                                            JSONArray userInfoArray = answers.getJSONArray("fields");
                                            int fieldsSize = userInfoArray.length();
                                            for(int i=0; i<fieldsSize; i++) {
                                                JSONObject field = userInfoArray.getJSONObject(i);
                                                // Each line is a grey "field: " label followed by
                                                // the raw answer, which Html.fromHtml also parses as
                                                // markup.
                                                userInfo.add(Html.fromHtml("<font color=\"#aaaaaa\">"+field.getString("field") +": </font>"+ field.getString("answer")));
                                            }

                                            if(data.has("workshops")){
                                                JSONArray workshopsArray = data.getJSONArray("workshops");
                                                int workshopsize = workshopsArray.length();

                                                for(int i=0; i<workshopsize; i++) {
                                                    JSONObject workshop = workshopsArray.getJSONObject(i);
                                                    userInfo.add(Html.fromHtml("<font color=\"#aaaaaa\">"+"workshop: "+ "</font>"  + workshop.getString("name")));
                                                }
                                            }

                                            //tickets
                                            if(data.has("tickets")){
                                                ArrayList<Spanned> usersTickets = new ArrayList<Spanned>();
                                                JSONArray dataArray = data.getJSONArray("tickets");
                                                int size = dataArray.length();
                                                for(int i=0;i<size;i++){
                                                    JSONObject ticketObj = dataArray.getJSONObject(i);

                                                    String ticketId = ticketObj.getString("id");
                                                    // User tickets whose id is not in the catalog,
                                                    // including every ticket when ticketsMap is still
                                                    // null, are skipped without any message.
                                                    Ticket t = ticketsMap != null ? ticketsMap.get(ticketId) : null;
                                                    if(t!=null){
                                                        String date = "";
                                                        // The server sends the text "null" for a missing
                                                        // date, so only a real date gets a " - date" suffix.
                                                        // Example: name "Day", price "20", date "null"
                                                        // renders as "Day  - 20€".
                                                        if(!ticketObj.getString("date").equals("null")){
                                                            date = " - " + ticketObj.getString("date");
                                                        }
                                                        usersTickets.add(Html.fromHtml("<font color=\"#E0681A\">"+t.getName()+" "  + "</font> - " + t.getPrice() + "€" + date));
                                                    }

                                                }

                                                WorkshopAdapter ticketsAdapter = new WorkshopAdapter(AdminActivity.this, usersTickets);
                                                ticketList.setAdapter(ticketsAdapter);

                                                // Visibility follows the number of tickets in the
                                                // response, not the number matched in the catalog.
                                                // With no "tickets" key this block is skipped and
                                                // the list keeps its earlier visibility.
                                                if(size>0){
                                                    ticketList.setVisibility(View.VISIBLE);
                                                    ticketLabel.setVisibility(View.VISIBLE);
                                                }
                                                else{
                                                    ticketList.setVisibility(View.INVISIBLE);
                                                    ticketLabel.setVisibility(View.INVISIBLE);
                                                }





                                            }

                                            WorkshopAdapter userInfoAdapter = new WorkshopAdapter(AdminActivity.this, userInfo);
                                            userFieldsList.setAdapter(userInfoAdapter);

                                            // Switches to user mode: the search controls are
                                            // hidden and the attendee's details are shown.
                                            scanQR.setVisibility(View.INVISIBLE);
                                            editUserCode.setVisibility(View.INVISIBLE);
                                            submitUserCode.setVisibility(View.INVISIBLE);
                                            scanHand.setVisibility(View.INVISIBLE);
                                            userFieldsList.setVisibility(View.VISIBLE);

                                            // Added after the adapter is set, at the end of the
                                            // list.
                                            if(answerStatus.equals("arrived")){
                                                userInfo.add(Html.fromHtml("<font color=\"#aaaaaa\">Checked in: </font>YES"));
                                            }

                                            // Dismiss and sign-in become the only actions; backBtn
                                            // stays hidden.
                                            dismiss.setVisibility(View.VISIBLE);
                                            signin.setVisibility(View.VISIBLE);
                                            backBtn.setVisibility(View.INVISIBLE);


                                        }
                                        else{
                                            showAlert("Attention: The scanned code does not correspond to a registered user!");
                                        }





                                    }
                                }
                            }
                        } catch (JSONException error) {
                            System.out.println("connect Response error: " + error.getMessage());
                            Toast.makeText(AdminActivity.this.getBaseContext(), "Connection Error: Please make sure you are connected to the internet and try again.", Toast.LENGTH_LONG).show();
                            error.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, so the screen stays in search mode with no
                // message.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("identifier", prefs.getString("identifier",""));
                // The copied code, which is the same value stored in lastQRCode.
                params.put("qr", qrCode);

                return params;
            }
        };
        System.out.println(strRequest.toString());

        // Adding the request to the queue
        queue.add(strRequest);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
