/*
 * Process-wide holder for session data and the app's stores and managers. The first getInstance
 * call builds a single MessageBus, initializes it, and hands it to each store and manager it
 * creates. Later code reads these objects through getters. The start flow replaces session, user,
 * application info and status through setters, and markInitialized flips a shared flag.
 */
package app.state;

import com.torravio.f24.data.model.ApplicationInfo;
import com.torravio.f24.data.model.Session;
import com.torravio.f24.data.model.Status;
import com.torravio.f24.data.model.User;

import app.ads.AdManager;
import app.ads.CompetitionFilter;
import app.ads.FavoritesManager;
import app.ads.MatchEventManager;
import app.ads.NotificationsManager;
import app.ads.RangeCache;
import app.ads.UserPredictions;

import app.data.cache.CompetitionStore;
import app.data.cache.CountryStore;
import app.data.cache.FileManager;
import app.data.cache.LeagueStore;
import app.data.cache.MatchLoader;

import app.messaging.MessageBus;

import images.ImageLoader;

/**
 * AppServices singleton provides access to app stores and managers.
 */
public class AppServices {

    /**
     * Created lazily under the class lock in getInstance, then reused for the life of the process.
     */
    private static AppServices m_oInstance = null;
    public final Object lock;
    /**
     * This flag is static even though it is read and written through instance methods. Each
     * construction resets it to false.
     */
    protected static boolean initialized;
    public String userAgent = "";
    /** Trace lines AppUtils.logTrace collects until flushTrace stores them. */
    public String traceLog = "";
    /**
     * One bus is shared by every store and manager built in the constructor, so all of them post
     * and receive on the same channel.
     */
    protected final MessageBus notifier = new MessageBus();
    protected final ImageLoader imageLoader = ImageLoader.getInstance();
    protected Status status;
    /**
     * These fields are volatile so that a value swapped in by a setter on one thread is visible to
     * readers on other threads.
     */
    protected volatile Session session;
    protected volatile User user;
    /**
     * This stays null until setApplicationInfo is called, so readers must expect null before that
     * point.
     */
    protected volatile ApplicationInfo applicationInfo;
    protected volatile LeagueStore leagueStore;
    protected volatile CountryStore countryStore;
    protected volatile MatchLoader matchLoader;
    protected volatile FileManager fileManager;
    protected volatile RangeCache rangeCache;
    protected volatile MatchEventManager matchEventManager;
    protected volatile FavoritesManager favoritesManager;
    protected volatile CompetitionStore competitionStore;
    protected volatile CompetitionFilter competitionFilter;
    protected volatile UserPredictions userPredictions;
    protected volatile NotificationsManager notificationsManager;
    protected volatile AdManager adManager;


    private AppServices() {
        // The bus is initialized before any store receives it, so the stores get a ready bus.
        notifier.initialize();
        status = new Status();
        // Session and user start as empty objects rather than null. A later setter can replace
        // them with any value, including null.
        session = new Session();
        user = new User();
        matchLoader = new MatchLoader(notifier);
        countryStore = new CountryStore(notifier);
        leagueStore = new LeagueStore(notifier);
        fileManager = new FileManager(notifier);
        rangeCache = new RangeCache(notifier);
        favoritesManager = new FavoritesManager(notifier);
        competitionStore = new CompetitionStore(notifier);
        matchEventManager = new MatchEventManager(notifier);
        userPredictions = new UserPredictions(notifier);
        notificationsManager = new NotificationsManager(notifier);
        adManager = new AdManager();
        competitionFilter = new CompetitionFilter();
        // lock is public and final, and serves as a shared monitor for callers. AppServices itself
        // never synchronizes on it.
        lock = new Object();
        initialized = false;
    }


    /**
     * Synchronized so that concurrent first calls cannot create two instances with two separate
     * buses.
     */
    public static synchronized AppServices getInstance() {
        if (m_oInstance == null) {
            m_oInstance = new AppServices();
        }
        return m_oInstance;
    }


    public AdManager getAdManager() {
        return adManager;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public CompetitionStore getCompetitionStore() {
        return competitionStore;
    }

    public CountryStore getCountryStore() {
        return countryStore;
    }

    public MatchEventManager getMatchEventManager() {
        return matchEventManager;
    }

    public FavoritesManager getFavoritesManager() {
        return favoritesManager;
    }

    public CompetitionFilter getCompetitionFilter() {
        return competitionFilter;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public LeagueStore getLeagueStore() {
        return leagueStore;
    }

    public MatchLoader getMatchLoader() {
        return matchLoader;
    }

    public MessageBus getNotifier() {
        return notifier;
    }

    public NotificationsManager getNotificationsManager() {
        return notificationsManager;
    }

    public UserPredictions getUserPredictions() {
        return userPredictions;
    }

    public RangeCache getRangeCache() {
        return rangeCache;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Sets the static flag, so isInitialized returns true from then on until another instance is
     * constructed.
     */
    public void markInitialized() {
        AppServices.initialized = true;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Status getStatus() {
        return status;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public User getUser() {
        return this.user;
    }

}
