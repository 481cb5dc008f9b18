/*
 * Runs the driver's map screen: while idle it polls the backend for nearby service requests and
 * shows them as swipeable cards, and while a service is active it polls that service's status and
 * redraws the map, route, bottom panel and buttons for each state. Two Handler loops, started in
 * onResume and stopped in onPause, drive this: one re-requests fused location fixes and the other
 * sends status or search requests. Location fixes pass through onLocationChanged, which filters
 * them, stores the position in HandlePreferences, moves the taxi marker and uploads the position.
 * Every network reply comes back through a ResponsesRetrofit callback, and most of them end in
 * resolveServiceStatus, which picks the view to build. State is split between fields such as
 * isServiceActive, first, showAll and geolocalizarTaxista and values kept in HandlePreferences
 * (service id, status, passenger data, pending rating), so the screen can rebuild itself after a
 * restart.
 */
package mx.valdevo.driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import mx.valdevo.driver.app.MyApplication;
import mx.valdevo.driver.chat.ChatActivity;
import mx.valdevo.driver.chat.OttoNuevoMensaje;
import mx.valdevo.driver.chat.sqlite.MensajesBD;
import mx.valdevo.driver.customWidget.EditTextExpandible;
import mx.valdevo.driver.objetos.CalificacionPasajero;
import mx.valdevo.driver.objetos.ConfiguracionTaxista;
import mx.valdevo.driver.objetos.RespuestaAceptarServicio;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.ottos.OttoRecorderService;
import mx.valdevo.driver.utils.DirectionsJSONParser;
import mx.valdevo.driver.utils.DrawRouteManually;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.Statics;
import mx.valdevo.driver.utils.Utils;
import mx.valdevo.driver.viewPagerService.CardPagerAdapterService;
import mx.valdevo.driver.viewPagerService.ServicesItem;
import mx.valdevo.driver.viewPagerService.ShadowTransformer;

import org.json.JSONObject;

/**
 * The fragment is its own callback for the map, fused location, Play services connection, sliding
 * panel, fade clicks, service cards and network replies. Every reaction to those events is
 * therefore a method of this class, and all of them share the fields below.
 */
public class MapServicioFragment extends Fragment implements OnMapReadyCallback,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SlidingUpPanelLayout.PanelSlideListener,
        View.OnClickListener,
        CardPagerAdapterService.OnItemAdapterServiceClickListener,
        ResponsesRetrofit,
        MainActivityFragmentInterface {

    private static final String TAG = "MapServicioFragment";
    /**
     * Host activity set in onAttach and cleared in onDetach; the panic button uses it to tell the
     * host that the alert was triggered.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Last accepted position of the taxi. onResume rebuilds it from the stored latitude and
     * longitude, so it is normally non-null before the first real fix. The camera, the markers and
     * every request that sends the driver's coordinates read from it.
     */
    Location mLastLocation;
    /**
     * Taxi marker. pintarTaxi removes it and adds a new one on each redraw instead of moving it in
     * place, so code that keeps a reference to an older marker object is left holding a removed
     * one.
     */
    Marker mCurrentLocationMarker;
    /**
     * Passenger marker. It sits at the pickup point until the trip towards the destination starts,
     * and then at the destination; it is removed whenever a service ends.
     */
    Marker mLocationPassengerMarker;
    SupportMapFragment mapFragment;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private HandlePreferences handlePreferences;
    private RespuestaValidarSesion datosLogin;
    /**
     * Data of the accepted service, including the passenger, origin, destination and route JSON.
     * It is loaded lazily from preferences by resolveObjectRespuestaAceptarServicio, and
     * showViewTaxistaAceptoServicio reloads it eagerly for a new service.
     */
    private RespuestaAceptarServicio datosPasajero;
    CalificacionPasajero calificacionPasajero;
    /**
     * Wait dialog shown while the passenger answers a proposed fare. showEsperarRespuestaTarifa
     * only creates a dialog while this is null, which stops repeated polls from stacking several
     * dialogs.
     */
    ProgressDialog pdEsperarRespuestaPasajero;
    CallRetrofit callRetrofit;
    Dialog dialogBuilder;
    /**
     * Handler used by the GPS loop. It is created in onCreateView, so its runnables run on the
     * main thread and can touch views and the map.
     */
    Handler mHandlerThreadGps;
    /**
     * Handler used by the status and search loop. It is also created in onCreateView, on the main
     * thread.
     */
    Handler mHandlerChecker;
    Thread threadCheck;
    Thread threadGPS;
    private Unbinder unbinder;
    /**
     * Mode flag for the my-location button during a service. While it is true, the next press
     * zooms onto the taxi; after the press flips it to false, the next press fits both markers.
     * resolveMoveCameraTaxista reads the flag the opposite way, so automatic camera moves follow
     * whatever mode the button last chose.
     */
    private boolean geolocalizarTaxista = true;
    /**
     * Gate for showAllMarkers: the camera only fits both markers while this is true. The state
     * views set it to true when a service starts and to false when it ends.
     */
    private boolean showAll = true;
    private ConfiguracionTaxista configuracionTaxista;
    /**
     * Guard against accepting two cards while an accept request is pending. It is set when a card
     * is tapped, cleared when that request fails, and otherwise stays set until the service ends.
     */
    private boolean tomandoServicio = false;
    /**
     * Switches both loops, the panel callbacks, the camera choice and the location handling
     * between the idle behaviour and the in-service behaviour.
     */
    public boolean isServiceActive = false;

    /**
     * Keeps startThreadCheck from posting a second chain of the status runnable; two chains would
     * double the polling rate.
     */
    private boolean isAliveThreadCheck = false;
    /**
     * Same guard for the GPS runnable. runableGPS also stops rescheduling itself once this flag is
     * cleared.
     */
    private boolean isAliveThreadGPS = false;
    /**
     * Copy of the "connected" preference. While it is false, both loops only reschedule themselves
     * and send nothing.
     */
    private boolean connected;

    /**
     * Milliseconds added up since the last successful position upload.
     * responseUpdateTaxistaPositionListener resets it to zero, and the handleLocationChange
     * methods compare it against the LIMIT_TIME thresholds.
     */
    private int sendLastLocationTimer = 0;
    private int pruebaTimer = 0;

    /**
     * Schedules the first status tick 3000 ms later. After that the runnable reposts itself at
     * TIME_TO_EXECUTE_CHECK_THREAD until stopThreadCheck removes it.
     */
    void startThreadCheck() {
        if (!isAliveThreadCheck) {
            isAliveThreadCheck = true;
            mHandlerChecker.postDelayed(runableStatusChecker, 3000);
        }
    }

    /**
     * On each tick, and only while the driver is connected: with a service active it polls that
     * service's status, and without one it searches for nearby requests from mLastLocation. The
     * runnable reposts itself at the end whether or not anything was sent.
     */
    Runnable runableStatusChecker = new Runnable() {
        @Override
        public void run() {

            if (connected) {
                if (isServiceActive) {

                    // The status loop adds 4000 ms to the upload timer on every in-service tick,
                    // on top of what the GPS loop adds. With a service active the timer therefore
                    // reaches LIMIT_TIME_WHIT_SERVICE sooner than the GPS loop alone would make
                    // it.
                    sendLastLocationTimer += 4000;
                    if (pruebaTimer >= 60000) {
                        wsActualizarServicio(8);
                        showSnackBar(getString(R.string.demo_limit));
                        pruebaTimer = 0;
                    }


                    if (handlePreferences.getIdBaseDeTaxi() == 6) {
                    }


                    Log.e(TAG, "estatus del servicio...");
                    // No poll is sent while the driver is at the fare-entry step. A poll reply
                    // goes through resolveServiceStatus, so skipping it keeps the fare dialog's
                    // step from being replaced while it is open.
                    if (handlePreferences.getServiceStatus() != Statics.TAXISTA_INDICAR_TARIFA) {
                        wsStatusServicio(handlePreferences.getIdServicio());
                    }
                } else {
                    Log.e(TAG, "buscando servicios...");
                    // Searching needs coordinates. onResume seeds mLastLocation, so this only
                    // skips a tick if the loop runs before that.
                    if (mLastLocation != null) {
                        wsBuscarServicios();
                    }
                }
            }
            // Reposting here, outside the connected check, keeps the loop alive while the driver
            // is offline, so it resumes by itself once connected becomes true.
            mHandlerChecker.postDelayed(runableStatusChecker, Statics.TIME_TO_EXECUTE_CHECK_THREAD);
        }
    };

    /**
     * Removes any pending tick and clears the flag. Without this pairing, a later startThreadCheck
     * would skip posting and the loop would not restart.
     */
    void stopThreadCheck() {
        mHandlerChecker.removeCallbacks(runableStatusChecker);
        isAliveThreadCheck = false;
    }


    /**
     * The first GPS tick runs 3000 ms later. After that the interval depends on whether a service
     * is active.
     */
    void startThreadGPS() {
        if (!isAliveThreadGPS) {
            isAliveThreadGPS = true;
            mHandlerThreadGps.postDelayed(runableGPS, 3000);
        }
    }

    /**
     * When idle, each tick asks for location updates again, because onLocationChanged unregisters
     * the listener after every fix while no service is active. During a service the updates stay
     * registered, so the tick only advances the upload timer. When not connected it retries every
     * 4000 ms, and if isAliveThreadGPS is false while connected it stops reposting.
     */
    Runnable runableGPS = new Runnable() {
        @Override
        public void run() {
            if (connected) {
                if (isAliveThreadGPS) {
                    if (!isServiceActive) {
                        sendLastLocationTimer += Statics.TIME_TO_EXECUTE_GPS_THREAD_WITHOUT_SERVICE;
                        activateGpsLocation();
                        Log.e("Hilo GPS no ", "" + sendLastLocationTimer);
                        mHandlerThreadGps.postDelayed(runableGPS, Statics.TIME_TO_EXECUTE_GPS_THREAD_WITHOUT_SERVICE);
                    } else {
                        Log.e("Hilo GPS si", "" + sendLastLocationTimer);
                        sendLastLocationTimer += Statics.TIME_TO_EXECUTE_GPS_THREAD_WITH_SERVICE;
                        mHandlerThreadGps.postDelayed(runableGPS, Statics.TIME_TO_EXECUTE_GPS_THREAD_WITH_SERVICE);
                    }
                }

            } else {
                Log.e("Hilo GPS ", "por algo no");
                mHandlerThreadGps.postDelayed(runableGPS, 4000);
            }

        }
    };

    /**
     * Cancels the pending GPS tick and clears the flag, so the next startThreadGPS can post again.
     */
    void stopThreadGPS() {
        mHandlerThreadGps.removeCallbacks(runableGPS);
        isAliveThreadGPS = false;
    }

    /**
     * Views bound by ButterKnife in onCreateView and released by unbinder.unbind() in onDestroy,
     * so they must not be used outside that span.
     */
    @BindView(R.id.viewMyLocationText) TextView viewMyLocationText;
    @BindView(R.id.btnComenzarViaje) Button btnComenzarViaje;
    @BindView(R.id.btnTerminarViaje) Button btnTerminarViaje;
    @BindView(R.id.viewReferenciaOrigenPasajero) EditTextExpandible viewReferenciaOrigenPasajero;
    @BindView(R.id.viewNombrePasajero) AutofitTextView viewNombrePasajero;
    @BindView(R.id.viewDescripcionOrigen) AutofitTextView viewDescripcionOrigen;
    @BindView(R.id.viewDescripcionDestino) AutofitTextView viewDescripcionDestino;
    @BindView(R.id.servicioLayout) ViewPager servicioLayout;
    @BindView(R.id.dragView) LinearLayout dragView;
    @BindView(R.id.sliding_layout) SlidingUpPanelLayout slidingLayout;
    @BindView(R.id.btnShowMore) TextView btnShowMore;
    @BindView(R.id.viewPassengerData) LinearLayout viewPassengerData;
    @BindView(R.id.btn_cancelar_viaje_usuario) LinearLayout btnCancelarViaje;
    @BindView(R.id.btnAvisarPasajero) LinearLayout btnAvisarPasajero;
    @BindView(R.id.layoutBotonOpciones) LinearLayout layoutBotonOpciones;
    @BindView(R.id.screenSinServicio) FrameLayout screenSinServicio;


    private CardPagerAdapterService mCardAdapter;
    private ShadowTransformer mCardShadowTransformer;
    private GoogleMap mMap;
    private LocationManager locationManager;
    View view;
    Polyline polylineRuta;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters here. Views are bound first because dragView and slidingLayout are used a
     * few lines later. handlePreferences must exist before CallRetrofit and resolveDatosLogin use
     * it. The bus registration here is matched by the unregister in onDestroy. getMapAsync leads
     * later to onMapReady, which builds the Play services client.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_map_servicio, container, false);

        unbinder = ButterKnife.bind(this, view);
        handlePreferences = new HandlePreferences(getActivity().getApplicationContext());
        callRetrofit = new CallRetrofit(getContext(), this, handlePreferences);
        resolveDatosLogin();
        MyApplication.getInstanceBus().register(this);


        mCardAdapter = new CardPagerAdapterService(getContext());
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Both handlers are created here, on the main thread, so their runnables can update the
        // UI.
        mHandlerThreadGps = new Handler();
        mHandlerChecker = new Handler();
        layoutBotonOpciones = (LinearLayout) view.findViewById(R.id.layoutBotonOpciones);

        // The panel's header starts fully transparent; onPanelSlide and onPanelStateChanged raise
        // its alpha as the panel opens.
        dragView.getBackground().setAlpha(0);
        slidingLayout.addPanelSlideListener(this);
        slidingLayout.setFadeOnClickListener(this);
        Log.e("Override ", "onCreateView entro al map fragment");

        // Reads the connection flag before the loops start in onResume, which reads it again.
        connected = handlePreferences.getConnected();
        return view;
    }

    /**
     * Stops both loops and marks the screen as inactive in preferences. Fused location updates are
     * removed only when the panel is not mid-drag and the client exists and is connected.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopThreadGPS();
        stopThreadCheck();
        cambiarEstadoActividad(false);

        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
            }
        }

        Log.e("Override ", "onPause entro");
        Log.e("mostrarP", ": " + showAll);
    }

    /**
     * Resets the stored last status to 0 and marks the screen inactive, then tells callRetrofit to
     * stop its calls.
     */
    @Override
    public void onStop() {
        super.onStop();

        handlePreferences.setLastServiceStatus(0);
        handlePreferences.setMapServicioFragmentActivo(false);

        cambiarEstadoActividad(false);

        Log.e("Override ", " onStop okk");
        callRetrofit.stopRetrofitCalls();
    }

    /**
     * Unregisters from the Otto bus, matching the register in onCreateView, and unbinds the views.
     * After this, any bound view reference is invalid.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Override ", "onDestroy okk");
        MyApplication.getInstanceBus().unregister(this);

        unbinder.unbind();

        handlePreferences.setLastServiceStatus(0);
        handlePreferences.setMapServicioFragmentActivo(false);

        cambiarEstadoActividad(false);
    }

    /**
     * Rebuilds the screen from preferences. It refreshes the connection flag, loads passenger data
     * and seeds mLastLocation from the stored coordinates. It then makes sure location updates are
     * flowing, loads the driver's configuration, hides the panel when no status is stored, and
     * finally restarts both loops.
     */
    @Override
    public void onResume() {
        super.onResume();

        
        connected = handlePreferences.getConnected();

        // While the driver is offline the service cards are hidden, so no request can be accepted.
        if (!connected) {
            servicioLayout.setVisibility(View.GONE);
        }

        Log.e("Override ", "onResume entro");
        resolveObjectRespuestaAceptarServicio();

        // The seeded Location has an empty provider and time 0. isBetterLocation therefore judges
        // the first real fix against a timestamp of 0, and isSameProvider sees different
        // providers.
        mLastLocation = new Location("");
        mLastLocation.setLatitude(handlePreferences.getLastLatitud());
        mLastLocation.setLongitude(handlePreferences.getLastLongitud());

        handlePreferences.setMapServicioFragmentActivo(true);

        // If the map is not ready yet, nothing happens here, because onMapReady starts the client
        // itself. If the client exists but is not yet connected, neither branch runs and
        // onConnected registers the updates.
        if (mMap != null && mGoogleApiClient == null) {
            initGooglePlayServices();
            Log.e("onResume", "entro if");
        } else if (mMap != null && mGoogleApiClient.isConnected()) {
            activateGpsLocation();
        }

        // Must run before messageSubmit below, because that method reads configuracionTaxista.
        resolveConfiguracionTaxista();
        cambiarEstadoActividad(true);

        handlePreferences.getServiceStatus();
        // Status 0 means no service, so the panel is hidden until a state view shows it again.
        if (handlePreferences.getServiceStatus() == 0) {
            dragView.setVisibility(View.GONE);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        startThreadGPS();
        startThreadCheck();

        // A stored request to open the chat, for example one made while the screen was not
        // visible, is honoured here. messageSubmit clears that flag, so it fires only once.
        if (handlePreferences.abrirChat()) {
            messageSubmit(null);
        }

        Log.e("mostrarR", ": " + showAll);
    }


    /**
     * The host activity must implement OnFragmentInteractionListener; attaching to any other
     * context throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Override", "onAttach entro");
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("Override", "onDetach entro");
        mListener = null;
    }

    /**
     * Returns true, consuming the back press, only when the panel is fully expanded; in that case
     * it collapses the panel. In every other state, including mid-drag, it returns false so the
     * host handles back.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;

        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                result = true;
            }
        }

        return result;
    }

    /**
     * Called by the host when the driver's online state changes. It refreshes the flag the loops
     * read and shows the "no service" overlay while offline.
     */
    @Override
    public void onConectedServiceChange() {
        connected = handlePreferences.getConnected();
        Log.e("CONNECTED", "onConectedServiceChange: " + connected);
        showSinServicioMessage(!connected);

    }

    public void showSinServicioMessage(boolean show) {
        if (show) {
            screenSinServicio.setVisibility(View.VISIBLE);
        } else {
            screenSinServicio.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the login data from preferences only once. Every request that needs the driver's id
     * calls this first, so datosLogin is filled before use.
     */
    private void resolveDatosLogin() {
        if (datosLogin == null) {
            datosLogin = handlePreferences.getLoginValidarSesion();
        }
    }

    /**
     * Applies the map settings, then tries to build the Play services client, then restores any
     * active service. checkForActiveService does nothing until the client exists. On the first
     * build it runs twice, once inside buildGoogleApiClient and once here, and the first flag
     * keeps the ongoing-state views from being built twice.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Log.e("MapServicioFragment", "Map Ready");
        mapSettingsWithoutService();
        setSettingsToZoom();

        initGooglePlayServices();
        checkForActiveService();
    }

    /**
     * Looks up a child of the map view by a fixed id and, if it sits in a RelativeLayout, pins it
     * to the top right with a 100 dp top margin and 10 dp margins elsewhere, converted to pixels.
     * For example, at a density of 2.0 that gives 200 px on top and 20 px on the other sides.
     */
    public void setSettingsToZoom() {
        View zoomControls = mapFragment.getView().findViewById(0x1);
        if (zoomControls != null &&
                zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // ZoomControl is inside of RelativeLayout
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();

            // Align it to - parent top|right
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

            params.setMargins(rightMargin, topMargin, rightMargin, rightMargin);

        }
    }

    /**
     * Turns every gesture off and then turns scrolling and zooming back on. Rotation and the zoom
     * controls are each set twice, and the last call wins, so both end up off. The 350 px top
     * padding keeps the map's centre and controls below the header. The zoom cap of 17 also limits
     * the later animateCamera calls that ask for zoom 20.
     */
    public void mapSettingsWithoutService() {
        Log.e("MapServicioFragment", "mapSettingsWithoutService");
        if (mMap != null) {
            mMap.setPadding(10, 350, 10, 70);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setScrollGesturesEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.setMaxZoomPreference(17);
        }
    }


    /**
     * During a service, the header fades in as the panel rises, with alpha = 255 × offset. Over
     * the first half of the slide the options bar fades out, with alpha = 255 − 510 × offset,
     * which gives 255 at offset 0, 127 at 0.25 and 0 at 0.5; past halfway it stays at 0. With no
     * service, any slide is undone: the panel is hidden and touch is disabled.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (isServiceActive) {

            float alpha = 255 * slideOffset;
            dragView.getBackground().setAlpha((int) alpha);

            float halfAlpha = -510 * slideOffset + 255;

            if (slideOffset <= 0.5) {
                layoutBotonOpciones.getBackground().setAlpha((int) Math.abs(halfAlpha));
            } else {
                layoutBotonOpciones.getBackground().setAlpha(0);
            }

            Log.e("dragview", "no activo: " + isServiceActive);

        } else {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            slidingLayout.setTouchEnabled(false);
            Log.e("dragview", "no activo");
        }


    }


    /**
     * Snaps the alphas to their final values once a slide settles: an expanded panel gets an
     * opaque header and a transparent options bar, and a collapsed panel gets the reverse. Without
     * a service, the panel is forced back to hidden and touch is disabled.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState
            newState) {
        if (isServiceActive) {
            Log.e("dragview", "panelstatechange");
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                dragView.getBackground().setAlpha(255);
                layoutBotonOpciones.getBackground().setAlpha(0);
            } else {
                dragView.getBackground().setAlpha(0);
            }

            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                layoutBotonOpciones.getBackground().setAlpha(255);
            }
        } else {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            slidingLayout.setTouchEnabled(false);
            Log.e("dragview", "no activo");
        }

    }


    /**
     * Registered as the panel's fade-click listener, so tapping the dimmed map area collapses the
     * panel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == slidingLayout.getId()) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }


    /**
     * Accepts a new fix if there is no current one, or if it is more than TWO_MINUTES newer, and
     * rejects it if it is more than TWO_MINUTES older. Inside that window, accuracy decides.
     * Taking a new fix at 10 m against a current 30 m: the delta is −20, so the fix is more
     * accurate and accepted. At 250 m against 30 m the delta is 220, which is over 200, so the fix
     * is rejected even if it is newer. At 100 m against 30 m it is accepted only if it is newer
     * and comes from the same provider.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean result = false;
        if (currentBestLocation == null) {
            result = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > Statics.TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -Statics.TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                result = true;
            } else if (isSignificantlyOlder) {
                result = false;
            } else {

                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                // Check if the old and new location are from the same provider

                boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());
                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    result = true;
                } else if (isNewer && !isLessAccurate) {
                    result = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {

                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }


    /**
     * Two null providers count as the same; a null compared with a non-null provider does not.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    /**
     * Does nothing if fine location is already granted. Otherwise it shows an explanation dialog
     * first when the system asks for a rationale, and then requests the permission with
     * MY_PERMISSIONS_REQUEST_LOCATION, the code onRequestPermissionsResult checks.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.location_title_message))
                        .setMessage(getString(R.string.location_explanation))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Statics.MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        }).create().show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Statics.MY_PERMISSIONS_REQUEST_LOCATION);
            }

        }
    }

    /**
     * With no service active, it unregisters after this fix, and the GPS loop registers again on
     * its next tick. A fix is taken only if isBetterLocation accepts it and it lies more than 3 m
     * from mLastLocation. A taken fix is stored in preferences, redraws the taxi and is uploaded.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (!isServiceActive) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        float distance = distancebetweenLocation(location, mLastLocation);

        if (isBetterLocation(location, mLastLocation) && distance > 3) {
            mLastLocation = location;
            handlePreferences.setLastLocationTaxista(location.toString());
            handlePreferences.setLastLatitudTaxista(location.getLatitude());
            handlePreferences.setLastLongitudTaxista(location.getLongitude());
            pintarTaxi();
            if (isServiceActive) {
                handleLocationChangeWithService(distance);
            } else {
                handleLocationChangeWithoutService(distance);
            }
        } else {
            // A rejected fix can still move the icon: if the marker is more than 3 m from this
            // fix, the taxi is redrawn. pintarTaxi draws at mLastLocation, not at the rejected
            // fix, so this brings a drifting marker back to the last accepted position.
            Log.e("No Es Menor", "no es menor");
            if (mCurrentLocationMarker != null) {
                Location prevLocation = new Location("");
                prevLocation.setLatitude(mCurrentLocationMarker.getPosition().latitude);
                prevLocation.setLongitude(mCurrentLocationMarker.getPosition().longitude);

                float distanceMarker = distancebetweenLocation(location, prevLocation);
                if (distanceMarker > 3) {
                    pintarTaxi();
                    Log.e("No Es Menor", "pintamos taxi");
                }
            }
        }

    }

    /**
     * As called from onLocationChanged, distance is already over 3 m, so either branch uploads the
     * position. The timer branch only matters if another caller passes a short distance.
     */
    public void handleLocationChangeWithoutService(float distance) {
        if (sendLastLocationTimer >= Statics.LIMIT_TIME_WHITOUT_SERVICE) {
            wsUpdateTaxistaPosition();
        } else {
            if (distance > 3) {
                wsUpdateTaxistaPosition();
            }
        }
    }

    /**
     * Same rule as the idle version, but measured against the in-service time limit.
     */
    public void handleLocationChangeWithService(float distance) {
        if (sendLastLocationTimer >= Statics.LIMIT_TIME_WHIT_SERVICE) {
            wsUpdateTaxistaPosition();
        } else {
            if (distance > 3) {
                wsUpdateTaxistaPosition();
            }
        }
    }


    /**
     * Sends mLastLocation, so it must run after onLocationChanged has replaced that field with the
     * new fix.
     */
    private void wsUpdateTaxistaPosition() {
        resolveDatosLogin();
        callRetrofit.wsUpdateTaxistaPosition(datosLogin.getIdTaxista(), mLastLocation.getLatitude(), mLastLocation.getLongitude());
    }


    /**
     * A missing reference location returns 500 m, which passes every "more than 3 m" check, so the
     * first fix is treated as a real move. Otherwise it returns Location.distanceTo, in metres.
     */
    public float distancebetweenLocation(Location newlocation, Location currentLocation) {
        if (currentLocation == null) {
            return 500;
        } else {
            return currentLocation.distanceTo(newlocation);
        }
    }

    /**
     * Registers for updates only when the client is connected and permission is granted. In any
     * other case it falls back to initGooglePlayServices, which builds the client or asks for
     * permission.
     */
    private void activateGpsLocation() {
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            initGooglePlayServices();
        }
    }

    /**
     * Creates the location request here, so mLocationRequest exists whenever the client is
     * connected. The interval is 5 s, and faster fixes from other apps are accepted every 2 s at
     * most.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("onConnected", "entro");
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000); // Update location every five seconds
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("conectionsuspend", "entro");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("conectionfailed", "entro");
    }


    /**
     * During a service, each press swaps two modes. With geolocalizarTaxista true, the label
     * offers "show passenger", the camera zooms onto the taxi and the flag becomes false. The next
     * press restores the label, sets showAll, fits both markers and sets the flag back to true.
     * With no service, it only zooms onto the taxi. In either case a missing or hidden taxi marker
     * is redrawn.
     */
    @OnClick(R.id.btnMyLocation)
    public void submitLocalizarTaxista() {
        LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

        if (isServiceActive) {
            if (geolocalizarTaxista) {
                viewMyLocationText.setText(getString(R.string.show_passenger));
                Log.e("mostrar", "Cambia a false 1");
                showAll = false;
            } else {
                viewMyLocationText.setText(getString(R.string.place_me));
                Log.e("mostrar", "Cambia a true 2");
                showAll = true;
            }

            resolveMoveCameraTaxistaButton(latLng);

            geolocalizarTaxista = !geolocalizarTaxista;
        } else {
            resolveMoveCameraTaxistaButton(latLng);
        }

        if (mCurrentLocationMarker == null) {
            pintarTaxi();
        } else {
            if (!mCurrentLocationMarker.isVisible()) {
                pintarTaxi();
            }
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Returns without doing anything until the Play services client exists. A non-zero stored
     * service id means a service survived a restart, so it is marked active and its stored status
     * is replayed; otherwise the idle state is built.
     */
    private void checkForActiveService() {
        if (mGoogleApiClient != null) {//evitar un error
            if (handlePreferences.getIdServicio() != 0) {
                isServiceActive = true;
                Log.e("en servicio", "true: " + handlePreferences.getServiceStatus());
                resolveServiceStatus(handlePreferences.getServiceStatus());
            } else {
                buildStateWithoutService();
                Log.e("Sin servicio", "true");
            }
        }
    }


    /**
     * Besides hiding the panel, it shows the rating dialog left over from a service that completed
     * before the rating was saved.
     */
    private void buildStateWithoutService() {
        dragView.setVisibility(View.GONE);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        if (handlePreferences.getCalificaionPendiente()) {
            showRate();
        }


    }

    /**
     * Makes each ongoing state's view be built only once per status. The show methods set it to
     * false; the reply callbacks set it back to true when the server reports a status different
     * from the stored one, and the end-of-service views reset it for the next service.
     */
    private boolean first = true;
    /**
     * Tick counter of the fare-wait dialog. It is written by the background thread in
     * showProgressRespuestaPasajero and reset to 0 each time that dialog opens.
     */
    private int progressStatus = 0;
    /**
     * Used by the fare-wait thread to post progress updates back to the thread that created this
     * handler.
     */
    private Handler handlerRespuestaPasajero = new Handler();

    /**
     * The new status is saved before the switch because the show methods read it back. For
     * example, with COMIENZA_CAMINO_AL_DESTINO stored, pintarPasajero places the marker at the
     * destination, and regenerarRuta routes there. Statuses that end a service run on every call,
     * while ongoing ones are gated by first. The status is also stored as the last status
     * afterwards.
     */
    private void resolveServiceStatus(int serviceStatus) {
        handlePreferences.getLastServiceStatus();
        handlePreferences.setServiceStatus(serviceStatus);

        switch (serviceStatus) {
            case Statics.TAXISTA_ACEPTO_SERVICIO:
                if (first) {
                    showViewTaxistaAceptoServicio();
                }
                break;

            case Statics.TAXISTA_LLEGO_POR_PASAJERO:
                if (first) {
                    showViewTaxistaLlegoPorPasajero();
                }
                break;

            case Statics.COMIENZA_CAMINO_AL_DESTINO:
                if (first) {
                    showViewComienzaCaminoDestino();
                }
                break;

            case Statics.SERVICIO_COMPLETADO:
                // A late 5 (the status poll answering after the update) finds the service already
                // cleared, and would replace the pending rating with one for service 0.
                if (handlePreferences.getIdServicio() != 0) {
                    showServicioCompletado();
                }
                break;

            case Statics.PASAJERO_CANCELO_SERVICIO:
                showViewPasajeroCanceloServicio();
                break;

            case Statics.TAXISTA_CANCELO_SERVICIO:
                showViewTaxistaCanceloServicio();
                break;

            case Statics.SISTEMA_CANCELO_SERVICIO:
                showViewSistemaCanceloServicio();
                break;

            case Statics.TAXISTA_ESPERA_INDICO_TARIFA:
                if (first) {
                    showEsperarRespuestaTarifa();
                }
                break;

            case Statics.TAXISTA_INDICAR_TARIFA:
                if (first) {
                    showIndicarTarifa();
                }
                break;
        }

        handlePreferences.setLastServiceStatus(serviceStatus);
    }

    /**
     * Marks the service active and opens the fare-wait dialog if it does not exist yet. It does
     * not touch first, so every poll reporting this status passes through it.
     */
    private void showEsperarRespuestaTarifa() {
        Log.e("MapServicioFragment", "Show showEsperarRespuestaTarifa");
        isServiceActive = true;

        if (pdEsperarRespuestaPasajero == null) {
            showProgressRespuestaPasajero();
        }
    }

    /**
     * Clears first before opening the dialog, so another report of the same status does not open a
     * second fare dialog.
     */
    private void showIndicarTarifa() {
        Log.e("MapServicioFragment", "Show showIndicarTarifa");
        first = false;
        showMessageIngresarTarifa();
    }

    /**
     * Ends the service on the driver's side. It clears the route, the stored service data and the
     * chat messages, resets the flags, zooms onto the taxi and hides the panel, options bar and
     * passenger header. isServiceActive is cleared before the camera move, so
     * resolveMoveCameraTaxista takes the idle branch. first returns to true so the next service
     * can build its views.
     */
    private void showViewTaxistaCanceloServicio() {
        Log.e("MapServicioFragment", "Show showViewTaxistaCanceloServicio");
        showSnackBar(getString(R.string.canceled_service));

        if (polylineRuta != null) {
            polylineRuta.remove();
        }
        pointsRute.clear();

        handlePreferences.setServiceStatus(0);

        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        tomandoServicio = false;
        showAll = false;
        isServiceActive = false;
        geolocalizarTaxista = true;
        handlePreferences.handleClearServiceData();
        clearDatabase();
        resolveMoveCameraTaxista(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));

        viewMyLocationText.setText(getString(R.string.place_me));

        if (mLocationPassengerMarker != null) {
            mLocationPassengerMarker.remove();
        }

        dragView.setVisibility(View.GONE);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        viewPassengerData.setVisibility(View.GONE);

        hideViews(layoutBotonOpciones);

        first = true;
    }

    /**
     * Reloads the passenger data from preferences instead of using the cached object, because it
     * belongs to the newly accepted service. The route is parsed and drawn asynchronously by
     * ParserTask. Both markers are drawn and framed, and the panel is shown collapsed with the
     * cancel and notify buttons enabled. An open fare-wait dialog is dismissed.
     */
    private void showViewTaxistaAceptoServicio() {
        Log.e("MapServicioFragment", "Show showViewTaxistaAceptoServicio");
        datosPasajero = handlePreferences.getRespuestaAceptarServicio();

        pintarRuta(datosPasajero.getRutaInfo());
        btnCancelarViaje.setClickable(true);
        btnAvisarPasajero.setClickable(true);
        isServiceActive = true;
        showAll = true;
        first = false;

        pintarPasajero();
        showAllMarkers();


        showViews(dragView, layoutBotonOpciones);
        layoutBotonOpciones.setVisibility(View.VISIBLE);
        hideViews(servicioLayout, btnTerminarViaje);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        slidingLayout.requestLayout();
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        slidingLayout.setTouchEnabled(true);

        setPassengerDataToHeader();

        resolveShowMoreView();

        activateGpsLocation();

        if (pdEsperarRespuestaPasajero != null) {
            pdEsperarRespuestaPasajero.dismiss();
        }

        btnAvisarPasajero.setEnabled(true);
        pruebaTimer = 0;

    }

    /**
     * Throws away the pickup route and asks the server for a route from the current position to
     * the destination; regenerarRuta sees the status already stored by resolveServiceStatus. The
     * passenger marker moves to the destination. The "notify passenger" button is disabled, and
     * the "finish trip" button replaces "start trip".
     */
    private void showViewComienzaCaminoDestino() {
        Log.e("MapServicioFragment", "Show showViewComienzaCaminoDestino");

        pointsRute.clear();
        resolveObjectRespuestaAceptarServicio();
        regenerarRuta();
        isServiceActive = true;
        showAll = true;
        first = false;

        if (mLocationPassengerMarker != null) {
            mLocationPassengerMarker.remove();
        }

        pintarPasajero();
        showAllMarkers();

        showViews(btnTerminarViaje, dragView, layoutBotonOpciones);
        hideViews(btnComenzarViaje);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        slidingLayout.requestLayout();
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        slidingLayout.setTouchEnabled(true);

        setPassengerDataToHeader();

        resolveShowMoreView();

        activateGpsLocation();
        btnAvisarPasajero.setEnabled(false);
        btnTerminarViaje.setEnabled(true);
    }

    /**
     * The rating record must be built before handleClearServiceData, because it reads the service
     * id from preferences. It is saved as JSON and marked pending, so the rating dialog reappears
     * after a restart until the save succeeds. Everything else mirrors the cancel views, and then
     * the rating dialog opens.
     */
    private void showServicioCompletado() {
        resolveDatosLogin();
        handlePreferences.setCalificacionPendiente(true);
        calificacionPasajero = new CalificacionPasajero();
        calificacionPasajero.setIdPasajer(datosPasajero.getIdPasajero());
        calificacionPasajero.setIdTaxista(datosLogin.getIdTaxista());
        calificacionPasajero.setIdServicio(handlePreferences.getIdServicio());
        handlePreferences.setJsonCalificacion(calificacionPasajero);

        first = true;

        Log.e("MapServicioFragment", "Show showServicioCompletado");
        handlePreferences.handleClearServiceData();

        if (polylineRuta != null) {
            polylineRuta.remove();
        }


        pointsRute.clear();

        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        tomandoServicio = false;
        showAll = false;
        isServiceActive = false;
        geolocalizarTaxista = true;
        clearDatabase();

        hideViews(dragView, viewPassengerData, layoutBotonOpciones);

        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);


        viewMyLocationText.setText(getString(R.string.place_me));

        if (mLocationPassengerMarker != null) {
            mLocationPassengerMarker.remove();
        }

        showRate();
        btnTerminarViaje.setEnabled(true);
    }

    /**
     * Parses the route JSON on a background thread. The polyline is drawn in
     * ParserTask.onPostExecute, so it does not exist yet when this method returns.
     */
    private void pintarRuta(String rutaInfo) {
        // Traza una ruta
        ParserTask parserTask = new ParserTask();
        parserTask.execute(rutaInfo);
    }

    /**
     * At the pickup point the route is no longer needed. The points are cleared, so
     * pintarNuevaRuta stops redrawing it, and the polyline is removed. "Start trip" is shown and
     * enabled, and "finish trip" is hidden.
     */
    private void showViewTaxistaLlegoPorPasajero() {
        Log.e("MapServicioFragment", "Show showViewTaxistaLlegoPorPasajero");
        pointsRute.clear();
        showViews(btnComenzarViaje, dragView);
        hideViews(btnTerminarViaje);

        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        slidingLayout.requestLayout();
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        slidingLayout.setTouchEnabled(true);

        if (polylineRuta != null) {
            polylineRuta.remove();
        }

        setPassengerDataToHeader();

        first = false;

        resolveShowMoreView();

        btnComenzarViaje.setClickable(true);

        showViews(layoutBotonOpciones);
        btnTerminarViaje.setEnabled(true);

    }

    /**
     * Same reset as the driver-cancel view. It also dismisses a fare-wait dialog that may still be
     * open and hides the passenger header.
     */
    private void showViewPasajeroCanceloServicio() {
        Log.e("MapServicioFragment", "Show showViewPasajeroCanceloServicio");

        if (polylineRuta != null) {
            polylineRuta.remove();
        }

        pointsRute.clear();
        handlePreferences.setServiceStatus(0);
        showSnackBar(getString(R.string.passenger_canceled));

        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        Log.e("mostrar", "Cambia a false 4");
        tomandoServicio = false;
        showAll = false;
        isServiceActive = false;
        geolocalizarTaxista = true;
        first = true;
        Log.e("MapServicioFragment", "Show cambio true, showViewPasajeroCanceloServicio");
        handlePreferences.handleClearServiceData();
        clearDatabase();
        resolveMoveCameraTaxista(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        viewMyLocationText.setText(getString(R.string.place_me));

        if (mLocationPassengerMarker != null) {
            mLocationPassengerMarker.remove();
        }


        if (pdEsperarRespuestaPasajero != null) {
            pdEsperarRespuestaPasajero.dismiss();
        }

        hideViews(dragView, viewPassengerData, layoutBotonOpciones);
    }

    /**
     * The snackbar stays until the driver taps OK; the action does nothing more, and tapping it
     * dismisses the bar.
     */
    private void showSnackBar(String textToshow) {
        Snackbar.make(view, textToshow, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.blanco))
                .setAction(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
    }

    /**
     * Used when the server cancels the service. It clears the route, marker, stored data and chat
     * messages and hides the panel, but does not move the camera or change the button label.
     */
    private void showViewSistemaCanceloServicio() {
        Log.e("mostrar", "Cambia a false 5");


        if (polylineRuta != null) {
            polylineRuta.remove();
        }

        if (mLocationPassengerMarker != null) {
            mLocationPassengerMarker.remove();
        }

        pointsRute.clear();

        handlePreferences.setServiceStatus(0);
        tomandoServicio = false;
        showAll = false;
        isServiceActive = false;
        handlePreferences.handleClearServiceData();
        clearDatabase();
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        hideViews(dragView, viewPassengerData, layoutBotonOpciones);
    }

    /**
     * Fills the panel header from datosPasajero, which must already be loaded. The full name is
     * the first name and the surnames joined with one space.
     */
    private void setPassengerDataToHeader() {
        viewPassengerData.setVisibility(View.VISIBLE);
        viewNombrePasajero.setText(datosPasajero.getNombre() + " " + datosPasajero.getApellidos());
        viewDescripcionOrigen.setText(datosPasajero.getDescripcionOrigen());
        viewDescripcionDestino.setText(datosPasajero.getDescripcionDestino());
        viewReferenciaOrigenPasajero.setText(datosPasajero.getReferencia());
    }


    /**
     * Chat messages belong to a single service, so every path that ends a service empties the
     * local message table.
     */
    private void clearDatabase() {
        MensajesBD mBD = new MensajesBD(getContext());
        mBD.truncateDataFull();
    }

    /**
     * Reply to the periodic status poll. When the server's status differs from the stored one,
     * first is reset so the new state's view gets built. A repeated status leaves first as it is,
     * so the current view is not rebuilt on every tick.
     */
    @Override
    public void responseServicioEstatusListener(boolean error, int status, String success, int idStatusServicio, boolean allFine, String exception) {
        if (allFine) {

            if (handlePreferences.getServiceStatus() != idStatusServicio) {
                first = true;
            }

            resolveServiceStatus(idStatusServicio);
        }
    }

    /**
     * Reply to a status change the driver requested. On failure, it shows an error and makes the
     * cancel and notify buttons clickable again, since the submit handlers made them unclickable
     * before sending.
     */
    @Override
    public void responseActualizarEstatusListener(boolean error, int status, String success, int idStatusServicio, boolean allFine, String exception) {
        if (allFine) {
            if (handlePreferences.getServiceStatus() != idStatusServicio) {
                first = true;
                Log.e("RespuestaEstatus", ": es un estatus diferente");
            }
            resolveServiceStatus(idStatusServicio);
        } else {
            showSnackBar(getString(R.string.request_failed));
            btnCancelarViaje.setClickable(true);
            btnAvisarPasajero.setClickable(true);
        }
    }

    /**
     * Results that arrive after a service became active are ignored, so no cards appear over an
     * ongoing trip. A failed search hides the cards.
     */
    @Override
    public void responseBuscarServiciosListener(boolean error, int status, String success, List<ServicesItem> servicios, boolean allFine, String exception) {
        if (allFine) {
            if (!isServiceActive) {
                setServicesInWindow(servicios);
            }
        } else {
            servicioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only a confirmed upload restarts the counter; after a failed one the timer keeps growing.
     */
    @Override
    public void responseUpdateTaxistaPositionListener(boolean error, int status, String success, boolean allFine, String exception) {
        if (allFine) {
            sendLastLocationTimer = 0;
        }
    }

    /**
     * A tarifa of 1 means the driver must first propose a fare, so the fare-entry step is shown;
     * otherwise the service starts right away. The returned configuration replaces the cached one.
     * On failure the accept guard is released so another card can be tapped.
     */
    @Override
    public void responseAceptarServicioListener(boolean error, int status, String success, int tarifa, ConfiguracionTaxista configuracionTaxista, boolean allFine, String exception) {
        if (allFine) {

            if (tarifa == 1) {
                resolveServiceStatus(Statics.TAXISTA_INDICAR_TARIFA);
            } else {
                resolveServiceStatus(Statics.TAXISTA_ACEPTO_SERVICIO);
            }

            this.configuracionTaxista = configuracionTaxista;
        } else {
            tomandoServicio = false;
        }
    }

    /**
     * On success, first is reset so the waiting state is built. On failure the wait dialog,
     * already opened by the fare dialog, is closed and the fare dialog is shown again.
     */
    @Override
    public void responseEnviarTarifaListener(boolean error, int status, String success, boolean allFine, String exception) {
        if (allFine) {
            first = true;
            Log.e("MapServicioFragment", "Show cambio true, wsEnviarTarifa");
            resolveServiceStatus(Statics.TAXISTA_ESPERA_INDICO_TARIFA);
        } else {
            if (pdEsperarRespuestaPasajero != null && pdEsperarRespuestaPasajero.isShowing()) {
                pdEsperarRespuestaPasajero.dismiss();
            }

            showMessageIngresarTarifa();
        }
    }

    /**
     * Stores the new route inside the passenger data and writes it back to preferences, so a
     * restart redraws this route and not the old one.
     */
    @Override
    public void responseRegenerarRutaListener(boolean error, int status, String success, String ruta, boolean allFine, String exception) {
        if (allFine) {
            datosPasajero.setRutaInfo(ruta);

            Gson gson = new Gson();
            String json = gson.toJson(datosPasajero);
            handlePreferences.setRespuestaAceptarServicio(json);
            pintarRuta(ruta);
        }
    }

    /**
     * Decides by the error flag rather than allFine. On success it clears the pending flag and
     * closes the rating dialog that was passed through the request.
     */
    @Override
    public void responseGuardarCalificacionListener(boolean error, int status, String success, Dialog dialogBuilder, boolean allFine, String exception) {
        if (!error) {
            handlePreferences.setCalificacionPendiente(false);
            dialogBuilder.dismiss();
        }
    }

    private void wsStatusServicio(int idServicio) {
        callRetrofit.wsStatusServicio(idServicio);
    }

    /**
     * Every status change sends the driver's last known coordinates along with the action code.
     */
    private void wsActualizarServicio(int action) {
        callRetrofit.wsActualizarServicio(action, mLastLocation.getLatitude(), mLastLocation.getLongitude());
    }

    private void wsBuscarServicios() {
        resolveDatosLogin();
        callRetrofit.wsBuscarServicios(mLastLocation.getLatitude(), mLastLocation.getLongitude(), handlePreferences.getIdBaseDeTaxi(), datosLogin.getIdTaxista());
    }

    /**
     * controlTarifa tells the server whether this driver sets the fare;
     * onItemAdapterServiceClicked chooses it.
     */
    private void wsAceptarServicio(int serviceId, int controlTarifa) {
        resolveDatosLogin();
        callRetrofit.wsAceptarServicio(serviceId, controlTarifa, datosLogin.getIdTaxista(), mLastLocation.getLatitude(), mLastLocation.getLongitude(), handlePreferences.getIdBaseDeTaxi());
    }

    private void wsEnviarTarifa(int idServicio, int tarifa) {
        callRetrofit.wsEnviarTarifa(idServicio, tarifa);
    }


    /**
     * Rebuilds the adapter only when the list differs from the current data. Polling that returns
     * the same services therefore keeps the pager where the driver left it. Up to three pages on
     * each side stay built.
     */
    private void setServicesInWindow(List<ServicesItem> servicios) {
        servicioLayout.setVisibility(View.VISIBLE);
        List<ServicesItem> mData;

        if (mCardAdapter != null){
            mData = mCardAdapter.getData();
        }else{
            mData = new ArrayList<>();
        }

        if (!Utils.sameElements(mData, servicios)) {

            mCardAdapter = new CardPagerAdapterService(getContext());

            for (int i = 0; i < servicios.size(); i++) {
                mCardAdapter.addCardItem(servicios.get(i));
            }

            mCardAdapter.setOnItemClickListener(this);

            mCardShadowTransformer = new ShadowTransformer(servicioLayout, mCardAdapter);

            servicioLayout.setAdapter(mCardAdapter);
            servicioLayout.setPageTransformer(false, mCardShadowTransformer);
            mCardShadowTransformer.enableScaling(true);

            servicioLayout.setOffscreenPageLimit(3);
        }
    }

    /**
     * Used for automatic moves. During a service, with geolocalizarTaxista true, it frames both
     * markers; otherwise it zooms onto the given point, which the map's zoom cap limits to 17.
     */
    private void resolveMoveCameraTaxista(LatLng latLng) {
        if (isServiceActive) {
            if (geolocalizarTaxista) {
                showAllMarkers();
            } else {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
            }
        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
        }
    }

    /**
     * Used by the button, with the flag read the opposite way. Because the button flips the flag
     * after the move, the button and the automatic moves end up in the same mode.
     */
    private void resolveMoveCameraTaxistaButton(LatLng latLng) {
        if (isServiceActive) {
            if (geolocalizarTaxista) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
            } else {
                showAllMarkers();
            }
        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
        }
    }


    /**
     * The first draw adds a marker with its info window. Later draws remove the old marker and let
     * animateMarker add a new one at the old position and slide it to mLastLocation. After that
     * the camera follows, and during a service the route is trimmed to the new position.
     */
    private void pintarTaxi() {
        LatLng currentlatLng = null;
        if (mCurrentLocationMarker != null) {
            currentlatLng = mCurrentLocationMarker.getPosition();
            mCurrentLocationMarker.remove();
            Log.e(TAG, "Taxista, Marker removed");
        }

        LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

        if (currentlatLng == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("taxi_arriba_", 35, 65)));
            markerOptions.draggable(false);
            mCurrentLocationMarker = mMap.addMarker(markerOptions);
            Log.e(TAG, "Taxista, Marker added pintar Taxi");

            mCurrentLocationMarker.setDraggable(false);
            mCurrentLocationMarker.showInfoWindow();

        } else {
            animateMarker(1, currentlatLng, latLng, false);
        }

        resolveMoveCameraTaxista(latLng);
        if (isServiceActive) {
            pintarNuevaRuta();
        }
    }

    /**
     * Looks up a drawable by its resource name at run time and scales it to exact pixels; 35 × 65
     * px is used for the taxi icon.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getContext().getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }


    /**
     * Adds a new marker at the start, rotates it towards the target and moves it in a straight
     * line over 2500 ms, one frame every 16 ms. For example, 1250 ms in, t is 0.5 and the marker
     * sits halfway between the two points. At the end the marker is hidden or made visible
     * according to hideMarker.
     */
    public void animateMarker(final int position, final LatLng startPosition, final LatLng toPosition, final boolean hideMarker) {
        mCurrentLocationMarker = mMap.addMarker(new MarkerOptions()
                .position(startPosition)
                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("taxi_arriba_", 35, 65)))
                .anchor(0.5f, 0.0f)
                .draggable(false));

        float angle = getBearing(startPosition, toPosition);
        // getBearing returns NaN when the two points are equal, since 0/0 is passed to atan, so
        // the rotation is only applied to a real angle.
        if (!Float.isNaN(angle)) {
            mCurrentLocationMarker.setRotation(angle);
        }

        Log.e(TAG, "Taxista, Marker added animated position: " + startPosition.toString() + " to position: " + toPosition);
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / 2500);
                double lng = t * toPosition.longitude + (1 - t)
                        * startPosition.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startPosition.latitude;
                mCurrentLocationMarker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        mCurrentLocationMarker.setVisible(false);
                        Log.e(TAG, "Taxista, Marker visibility false");
                    } else {
                        mCurrentLocationMarker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Works out a heading in degrees, clockwise from north, from the absolute differences,
     * choosing one quadrant per branch. From (0,0) to (1,1) it returns atan(1/1) = 45. From (1,0)
     * to (0,1) it returns 90 − 45 + 90 = 135. The comparisons cover every case, so the final
     * return is not reached by the shown branches.
     */
    private float getBearing(LatLng begin, LatLng end) {
        double lat = Math.abs(begin.latitude - end.latitude);
        double lng = Math.abs(begin.longitude - end.longitude);

        if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
            return (float) (Math.toDegrees(Math.atan(lng / lat)));
        } else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 90);
        } else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
            return (float) (Math.toDegrees(Math.atan(lng / lat)) + 180);
        } else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 270);
        }
        return -1;
    }

    /**
     * Makes sure both markers exist, then, if showAll is set, animates to bounds that hold both.
     * The padding is 12% of the screen width; for example, 1080 px gives 129 px.
     */
    private void showAllMarkers() {
        if (mLocationPassengerMarker == null) {
            pintarPasajero();
        }

        if (mCurrentLocationMarker == null) {
            pintarTaxi();
        } else {
            if (showAll) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(mCurrentLocationMarker.getPosition());
                builder.include(mLocationPassengerMarker.getPosition());

                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                int padding = (int) (width * 0.12); // offset from edges of the map 12% of screen
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

                mMap.animateCamera(cu);

            }

        }

    }

    /**
     * Before the trip to the destination starts, the marker goes on the pickup point with the
     * passenger icon; from then on it goes on the destination with the red icon. Any earlier
     * passenger marker is removed first.
     */
    private void pintarPasajero() {
        resolveObjectRespuestaAceptarServicio();
        if (mLocationPassengerMarker != null) {
            mLocationPassengerMarker.remove();
        }

        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng;

        if (handlePreferences.getServiceStatus() != Statics.COMIENZA_CAMINO_AL_DESTINO) {
            latLng = new LatLng(datosPasajero.getLatitudPasajeroOrigenParsed(), datosPasajero.getLongitudPasajeroOrigenParsed());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pasajero_map));
        } else {
            latLng = new LatLng(datosPasajero.getLatitudPasajeroDestinoParsed(), datosPasajero.getLongitudPasajeroDestinoParsed());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pasajero_map_rojo));
        }

        markerOptions.position(latLng);
        markerOptions.draggable(false);

        mLocationPassengerMarker = mMap.addMarker(markerOptions);
        mLocationPassengerMarker.setDraggable(false);
        mLocationPassengerMarker.showInfoWindow();

    }

    /**
     * Loads the accepted-service data only when it is not cached yet; cancel and completion paths
     * do not reset it.
     */
    private void resolveObjectRespuestaAceptarServicio() {
        if (datosPasajero == null) {
            datosPasajero = handlePreferences.getRespuestaAceptarServicio();
        }
    }

    /**
     * Contract the host activity must fulfil; it is called with a null Uri when the panic alert
     * fires.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Runtime permission is checked only from Android 6.0 on; older versions hold it from install,
     * so the client is built directly.
     */
    public void initGooglePlayServices() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
            } else {
                checkLocationPermission();
            }
        } else {
            buildGoogleApiClient();
        }
    }


    /**
     * Builds and connects the client only once. connect() is asynchronous, and updates begin in
     * onConnected. Service restoration runs right away, since it only needs the client to exist.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
            checkForActiveService();
        }
    }

    /**
     * Loads the driver's configuration from preferences only while none is cached; an accept reply
     * replaces it.
     */
    private void resolveConfiguracionTaxista() {
        if (configuracionTaxista == null) {
            configuracionTaxista = handlePreferences.getConfiguracionTaxista();
        }
    }

    /**
     * Blocks repeat taps until the server answers; responseActualizarEstatusListener makes the
     * button clickable again if the request fails.
     */
    @OnClick(R.id.btn_cancelar_viaje_usuario)
    public void submitCancelarViaje() {
        btnCancelarViaje.setClickable(false);
        wsActualizarServicio(Statics.TAXISTA_CANCELO_SERVICIO);
    }

    /**
     * Expands or collapses the reference text and relabels the button: show_more when the view is
     * expanded, show_less otherwise.
     */
    @OnClick(R.id.btnShowMore)
    public void submitShowMoreReference() {
        viewReferenciaOrigenPasajero.toggle();
        btnShowMore.setText(viewReferenciaOrigenPasajero.isExpanded() ? getString(R.string.show_more) : getString(R.string.show_less));
    }

    /**
     * Saves the online state, hides the offline overlay and posts an event on the bus asking the
     * recorder service to start. The loops start sending again on their next tick.
     */
    @OnClick(R.id.btnComenzarATrabajar)
    public void handleComenzarATrabajar() {
        Log.e("CONNECTED", "handleComenzarATrabajar");
        handlePreferences.setConnected(true);
        connected = handlePreferences.getConnected();
        Log.e("CONNECTED", "handleComenzarATrabajar2: " + connected);
        showSinServicioMessage(false);
        MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_START_RECORD));
    }

    /**
     * Opens turn-by-turn driving directions to the passenger's pickup point, with the intent aimed
     * at the Google Maps app's activity.
     */
    @OnClick(R.id.btnNavigation)
    public void submitStartNavigation() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" +
                        datosPasajero.getLatitudPasajeroOrigenParsed() +
                        "," +
                        datosPasajero.getLongitudPasajeroOrigenParsed() + "&mode=d"));
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    @OnClick(R.id.btnAvisarPasajero)
    public void submitAvisarPasajero() {
        wsActualizarServicio(Statics.TAXISTA_LLEGO_POR_PASAJERO);
    }

    @OnClick(R.id.btnTerminarViaje)
    public void submitTerminarViaje() {
        // Disabled until the reply arrives; showServicioCompletado enables it again.
        btnTerminarViaje.setEnabled(false);
        wsActualizarServicio(Statics.SERVICIO_COMPLETADO);
    }

    @OnClick(R.id.btnComenzarViaje)
    public void submitComenzarViaje() {
        btnComenzarViaje.setClickable(false);
        wsActualizarServicio(Statics.COMIENZA_CAMINO_AL_DESTINO);
    }

    /**
     * Once fine location is granted, the client is built if it is still missing, and the map's own
     * my-location layer is turned off, because the fragment draws its own taxi marker. A denial
     * only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("hola", "fragment");
        switch (requestCode) {
            case Statics.MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        mMap.setMyLocationEnabled(false);
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }

                return;
            }
        }
    }

    /**
     * Ignores taps while an accept request is pending. The driver proposes the fare (controlTarifa
     * 1) only when both the premium flag and the fare flag of the configuration are 1; in every
     * other case controlTarifa is 0.
     */
    @Override
    public void onItemAdapterServiceClicked(ServicesItem item, View btn) {
        if (!tomandoServicio) {
            if (configuracionTaxista.getPremium() == 1 && configuracionTaxista.getTarifa() == 1) {
                tomandoServicio = true;
                wsAceptarServicio(item.getServiceId(), 1);
            } else {
                tomandoServicio = true;
                wsAceptarServicio(item.getServiceId(), 0);
            }
        }
    }

    /**
     * The "show more" button appears only for references longer than 42 characters. For example, a
     * 40-character reference fits, so the button stays hidden.
     */
    private void resolveShowMoreView() {
        if (datosPasajero != null && !datosPasajero.getReferencia().equals("") && datosPasajero.getReferencia().length() > 42) {
            btnShowMore.setVisibility(View.VISIBLE);
        } else {
            btnShowMore.setVisibility(View.GONE);
        }
    }

    /**
     * Simple message dialog whose single button only closes it.
     */
    public void showMessageGeneral(String message) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_general_message, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog b = dialogBuilder.create();

        TextView viewMessageToShow = (TextView) dialogView.findViewById(R.id.viewMessageToShow);
        TextView btnAcceptGeneralMessage = (TextView) dialogView.findViewById(R.id.btnAcceptGeneralMessage);
        viewMessageToShow.setText(message);

        btnAcceptGeneralMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b.dismiss();
            }
        });

        b.show();
    }

    /**
     * Opens a spinner dialog that cannot be dismissed by the user and starts a thread that counts
     * seconds. About 60 s later the dialog is closed, and if the passenger still has not answered
     * the fare, the service is cancelled on the system's behalf. progressStatus is shared with
     * that thread and reset here on each opening.
     */
    private void showProgressRespuestaPasajero() {

        pdEsperarRespuestaPasajero = new ProgressDialog(getActivity());
        pdEsperarRespuestaPasajero.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdEsperarRespuestaPasajero.setTitle(getString(R.string.pending));
        pdEsperarRespuestaPasajero.setMessage(getString(R.string.expect_passenger_acceptance));
        pdEsperarRespuestaPasajero.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
        pdEsperarRespuestaPasajero.setIndeterminate(false);
        pdEsperarRespuestaPasajero.setCancelable(false);
        pdEsperarRespuestaPasajero.show();

        progressStatus = 0;

        new Thread(new Runnable() {
            public void run() {
                // The loop runs 61 ticks, and the check matches at tick 60. Each posted runnable
                // gets the tick it was posted for, whenever it runs.
                while (progressStatus < 61) {
                    Log.e("Run", "Run, run run ..................................");
                    progressStatus += 1;
                    final int progreso = progressStatus;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handlerRespuestaPasajero.post(new Runnable() {
                        public void run() {
                            pdEsperarRespuestaPasajero.setProgress(progreso);
                            if (progreso == 60) {
                                pdEsperarRespuestaPasajero.dismiss();

                                if(handlePreferences.getServiceStatus() == Statics.TAXISTA_ESPERA_INDICO_TARIFA){
                                    wsActualizarServicio(Statics.SISTEMA_CANCELO_SERVICIO);
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The fare dialog can only be closed by its buttons. An empty field makes "accept" do nothing.
     * A fare sends the request and opens the wait dialog at once, without waiting for the reply,
     * and cancelling reports the driver's cancellation.
     */
    public void showMessageIngresarTarifa() {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_agregar_tarifa, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog b = dialogBuilder.create();
        b.setCancelable(false);

        TextView viewOrigen = (TextView) dialogView.findViewById(R.id.viewOrigenTarifa);
        TextView viewDestino = (TextView) dialogView.findViewById(R.id.viewDestinoTarifa);
        final EditText tarifa = (EditText) dialogView.findViewById(R.id.txtTarifa);
        TextView btnAceptar = (TextView) dialogView.findViewById(R.id.btnAceptarTarifa);
        TextView btnCancelar = (TextView) dialogView.findViewById(R.id.btnCancelarTarifa);

        resolveObjectRespuestaAceptarServicio();

        viewOrigen.setText(datosPasajero.getDescripcionOrigen());
        viewDestino.setText(datosPasajero.getDescripcionDestino());

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tarifa.getText().toString().equals("")) {
                    // Enviamos la peticion para actualizar la tarifa
                    wsEnviarTarifa(handlePreferences.getIdServicio(), Integer.parseInt(tarifa.getText().toString()));

                    // Mostamos la barra de espera
                    showProgressRespuestaPasajero();

                    // Cerramos el dialog
                    b.dismiss();
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cambiamos el estatus del servicio a 7 (Cancelado por el taxista)
                wsActualizarServicio(Statics.TAXISTA_CANCELO_SERVICIO);
                // Cerramos el dialog
                b.dismiss();
            }
        });

        b.show();
    }


    /**
     * Other components read this flag from preferences to tell whether this screen is in front;
     * the lifecycle methods set it.
     */
    public void cambiarEstadoActividad(boolean activo) {
        handlePreferences.setMapServicioFragmentActivo(activo);
    }


    /**
     * Opens the chat only when the driver is premium and has chat enabled; otherwise it explains
     * why not. It clears the stored open-chat request and resets the unread counter.
     * REORDER_TO_FRONT brings an existing chat activity forward instead of starting another one.
     */
    @OnClick(2131230781)
    public void messageSubmit(View view) {
        if (configuracionTaxista.getPremium() == 1) {
            if (configuracionTaxista.getChat() == 1) {
                handlePreferences.setAbrirChat(false);
                Bundle dataItems = new Bundle();
                dataItems.putBoolean("fromMapServicioFragment", true);
                Intent intentChat = new Intent(getActivity(), ChatActivity.class);
                intentChat.putExtras(dataItems);
                intentChat.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getActivity().startActivity(intentChat);
                OttoNuevoMensaje.borrarContador(getActivity());
            } else {
                showMessageGeneral(getString(R.string.option_disabled));
            }
        } else {
            showMessageGeneral(getString(R.string.only_for_premium));
        }
    }

    /**
     * Bus events may arrive on the thread that posted them, so the toast is shown through
     * runOnUiThread. One pending message gets the singular text; any other count is formatted into
     * the plural text.
     */
    @Subscribe
    @SuppressLint("SetTextI18n")
    public void listenNewMessage(OttoNuevoMensaje data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int mensajes = handlePreferences.getMensajesPendientes();
                if(mensajes == 1){
                    Toast.makeText(getContext(), getString(R.string.new_message), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getContext(), String.format(getString(R.string.number_of_message),mensajes), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Points of the current route. ParserTask fills it, pintarNuevaRuta trims it as the taxi
     * moves, and every state change clears it. While it is empty, no route is redrawn.
     */
    private ArrayList<LatLng> pointsRute = new ArrayList<>();

    /**
     * Asks DrawRouteManually to cut the route at the current position and redraws it. A null
     * answer counts as a miss, and after three misses in a row the points are dropped and a fresh
     * route is requested. For example, after three null results countNullRoutes is 3, which passes
     * the check, and the counter returns to 0.
     */
    private void pintarNuevaRuta() {
        if (isServiceActive && pointsRute.size() > 0) {
            DrawRouteManually drawRouteManually = new DrawRouteManually();
            ArrayList<LatLng> newPoints = new ArrayList<LatLng>();
            LatLng currentLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            newPoints = drawRouteManually.createRouteManually(currentLocation, pointsRute, this);

            if (newPoints != null) {
                pointsRute = newPoints;
                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.addAll(newPoints);
                lineOptions.width(10);
                lineOptions.color(getActivity().getResources().getColor(R.color.colorPrimary));

                if (mMap != null) {
                    if (polylineRuta != null) {
                        polylineRuta.remove();
                    }
                    polylineRuta = mMap.addPolyline(lineOptions);
                }
            } else {
                countNullRoutes++;
            }

            if (countNullRoutes > 2) {
                pointsRute.clear();
                regenerarRuta();
                countNullRoutes = 0;
            }
        }
    }

    /**
     * Misses counted by pintarNuevaRuta. It is reset only after a regeneration, not after a
     * success, so misses separated by successful redraws still add up.
     */
    public int countNullRoutes = 0;

    /**
     * Before pickup it routes to the passenger's origin, and on the way to the destination it
     * routes there. Any other status sends nothing, and the reply is handled in
     * responseRegenerarRutaListener.
     */
    private void regenerarRuta() {
        Log.e("regenerarRuta", "--><--");
        int estatusServicio = handlePreferences.getServiceStatus();
        if (estatusServicio == Statics.TAXISTA_ACEPTO_SERVICIO) {
            callRetrofit.wsRegenerarRuta(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                    datosPasajero.getLatitudPasajeroOrigenParsed(), datosPasajero.getLongitudPasajeroOrigenParsed());
        } else if (estatusServicio == Statics.COMIENZA_CAMINO_AL_DESTINO) {
            callRetrofit.wsRegenerarRuta(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                    datosPasajero.getLatitudPasajeroDestinoParsed(), datosPasajero.getLongitudPasajeroDestinoParsed());
        }
    }


    /**
     * Builds the dialog only if none is showing, so repeated calls, for example on restart and on
     * completion, do not stack dialogs. It is full-screen and cannot be cancelled, so only a
     * successful save closes it. The rating bar moves in whole stars and is pushed back to 1 if
     * set below 1.
     */
    public void showRate() {

        if (dialogBuilder == null || !dialogBuilder.isShowing()) {

            resolveCalificacionPasajero();

            dialogBuilder = new Dialog(getActivity(), R.style.full_screen_dialog);
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.dialog_calificar_pasajero, null);
            dialogBuilder.setContentView(dialogView);

            final CircleImageView view = (CircleImageView) dialogView.findViewById(R.id.imgAvatarCalificacion);

            final RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
            final EditText txtComentarioCalificacion = (EditText) dialogView.findViewById(R.id.txtComentarioCalificacion);
            Button btnGuardarCalificacion = (Button) dialogView.findViewById(R.id.btnGuardarCalificacion);

            ratingBar.setStepSize(1);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    if (v < 1.0f) {
                        ratingBar.setRating(1.0f);
                    }
                }
            });

            btnGuardarCalificacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wsGuardarCalificacion(
                            calificacionPasajero.getIdServicio(),
                            ratingBar.getRating(),
                            txtComentarioCalificacion.getText().toString(),
                            dialogBuilder
                    );
                }
            });

            getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setCanceledOnTouchOutside(false);
            dialogBuilder.show();
        }
    }


    /**
     * The dialog is passed along so the reply callback can close it once the rating is stored.
     */
    private void wsGuardarCalificacion(int id_servicio, float starts, String comment, Dialog dialogBuilder) {
        callRetrofit.wsGuardarCalificacion(id_servicio, starts, comment, dialogBuilder);
    }


    /**
     * Uses the record built in showServicioCompletado if there is one; after a restart it falls
     * back to the JSON saved in preferences.
     */
    public void resolveCalificacionPasajero() {
        if (calificacionPasajero == null) {
            calificacionPasajero = handlePreferences.getObjectCalificacion();
        }
    }


    /**
     * Parses the directions JSON on a worker thread and draws it on the UI thread. A parse failure
     * returns null from doInBackground; onPostExecute then hits the caught NullPointerException on
     * result.size() and leaves the map as it was.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            try {

                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    try {
                        // Fetching i-th route
                        List<HashMap<String, String>> path = result.get(i);

                        // Fetching all the points in i-th route
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);

                            // In each parsed path the first entry carries the distance and the
                            // second the duration, not coordinates, so both are skipped before the
                            // lat/lng entries are read.
                            if (j == 0) {    // Get distance from the list
                                String distance = point.get("distance");
                                continue;
                            } else if (j == 1) { // Get duration from the list
                                String duration = point.get("duration");
                                continue;
                            }

                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);

                            points.add(position);
                        }

                        // Points of every route are added to pointsRute, but only the last route's
                        // options reach the map below.
                        pointsRute.addAll(points);
                        // Adding all the points in the route to LineOptions
                        lineOptions.addAll(points);
                        lineOptions.width(10);
                        lineOptions.color(getActivity().getResources().getColor(R.color.colorPrimary));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Drawing polyline in the Google Map for the last route
                if (mMap != null) {
                    if (polylineRuta != null) {
                        polylineRuta.remove();
                    }
                    polylineRuta = mMap.addPolyline(lineOptions);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reports whether the GPS provider is switched on in system settings.
     */
    public boolean isGPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sets each visible or invisible view to GONE, so it no longer takes layout space; views
     * already gone are left as they are.
     */
    public void hideViews(View... args) {
        for (View arg : args) {
            if (arg.getVisibility() == View.VISIBLE || arg.getVisibility() == View.INVISIBLE) {
                arg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes each gone or invisible view visible; views already visible are left as they are.
     */
    public void showViews(View... args) {
        for (View arg : args) {
            if (arg.getVisibility() == View.GONE || arg.getVisibility() == View.INVISIBLE) {
                arg.setVisibility(View.VISIBLE);
            }
        }
    }


    @BindView(R.id.viewContadorPanico) TextView viewContadorPanico;
    @BindView(R.id.btnPanico) ImageView btnPanico;

    /**
     * Time of the last panic press; the delayed check compares it against the current time.
     */
    long timePressed = 0;
    /**
     * Number of quick presses so far; three trigger the alert.
     */
    int contadorPanico = 0;
    /**
     * Once set, further presses open the cancel dialog instead of counting.
     */
    boolean panicoActivado = false;


    /**
     * Three presses fire the alert if each comes within about one second of the one before. Every
     * press records its time and schedules a check 1001 ms later, which resets the count if no
     * newer press happened in that time. For example, presses at 0, 600 and 1200 ms: the check
     * from the first press runs at 1001 ms, sees 401 ms since the last press and keeps the count,
     * so the third press fires. Presses 1100 ms apart are reset before the next one.
     */
    @OnClick(R.id.btnPanico)
    public void pressPanicButton() {
        if (panicoActivado) {
            showCancelPanicoDialog();
        } else {
            timePressed = System.currentTimeMillis();

            contadorPanico += 1;

            if (contadorPanico >= 3) {
                Log.e("Timer", ": Ejecutar panico");
                btnPanico.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.boton_panico_activado));
                timePressed = 0;
                contadorPanico = 0;
                panicoActivado = true;
                mListener.onFragmentInteraction(null);
            } else {
                viewContadorPanico.setText(contadorPanico + "");
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("Timer", ": " + (System.currentTimeMillis() - timePressed));

                    if (((System.currentTimeMillis() - timePressed) > 1000)) {
                        timePressed = 0;
                        contadorPanico = 0;
                        viewContadorPanico.setText("");
                        Log.e("Timer", ": entro true");
                    } else {
                        Log.e("Timer", "entro false");
                    }
                }
            }, 1001);


        }
    }


    /**
     * Asks whether to cancel the panic alert. Both buttons have null listeners, so either one only
     * closes the dialog.
     */
    public void showCancelPanicoDialog() {
        AlertDialog.Builder altDialog = new AlertDialog.Builder(getContext());
        altDialog.setTitle("Cancelar Alerta de Panico");
        altDialog.setMessage("¿Usted desea cancelar la alerta de panico?");
        altDialog.setPositiveButton("Si", null);
        altDialog.setNegativeButton("no", null);

        AlertDialog alert = altDialog.create();
        alert.show();
    }


}
