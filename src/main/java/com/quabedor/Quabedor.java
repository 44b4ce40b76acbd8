/*
 * Acts as the MIDlet entry point and as a static hub for the rest of the program. The constructor
 * records the single instance, and every static property reader goes through it, so none of them
 * may be called before the platform constructs the class. startApp creates the UI handler once,
 * startPoint builds the engine and applies device attributes, and pauseApp and destroyApp pause or
 * close the services. Packed resources come through loadResource, which keeps one group of
 * resources in a shared array cache and hands each entry out once. loadImage and openResource fall
 * back to a plain JAR lookup when it returns null.
 */
package com.quabedor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.HandlerUI;
import unnamed.HandlerUIIFace;
import unnamed.ContactGroup;
import unnamed.Strings;
import unnamed.TextUtil;
import unnamed.ErrorLog;

public class Quabedor extends MIDlet implements HandlerUIIFace {


    /** Number of cached resources. */
    private static final int CACHE_SIZE =     25;
    /** Cached resources. */
    private static byte[][] resourceCache = new byte[CACHE_SIZE][];
    /** Cache key. */
    private static int cacheKey;

    /**
     * Set by the constructor; quit, refresh and readAppProperty all dereference it.
     */
    private static Quabedor instance;
	/**
	 * Both flags keep their defaults until startPoint parses the device Properties list.
	 */
	private static boolean platformRequestSupported = true;
	private static boolean needsSoundReload;
	private TextUtil engine;
	/**
	 * Guards the one-time setup in startPoint; it is set only after that setup finishes without
	 * throwing.
	 */
	private boolean started;
	
    /**
     * Empty until startPoint copies the values from the engine's attribute table.
     */
    private static String vendor = "";
    private static String model = "";
	
	public static HandlerUI handler;
    
    /** Upgrade interval, in milliseconds. */
    public static long upgradeInterval = -1;

    /**
     * Each key-code getter rereads an override from the application properties on every call and
     * passes the platform Canvas constant as the fallback to TextUtil.parseInt.
     */
    public static int getLeftKeyCode () {
        return TextUtil.parseInt(readAppProperty("Quabedor-LEFT"), Canvas.LEFT);
    }
    public static int getUpKeyCode () {
        return TextUtil.parseInt(readAppProperty("Quabedor-UP"), Canvas.UP);
    }
    public static int getRightKeyCode() {
        return TextUtil.parseInt(readAppProperty("Quabedor-RIGHT"), Canvas.RIGHT);
    }
    
    

    public static int getDownKeyCode () {
        return TextUtil.parseInt(readAppProperty("Quabedor-DOWN"), Canvas.DOWN);
    }

    /**
     * The soft-key getters pass fixed codes as their fallbacks, since Canvas defines no constants
     * for these keys.
     */
    public static int getRightSoftKeyCode () {
        return TextUtil.parseInt(readAppProperty("Quabedor-RSK"), -7);
    }

    public static int getLeftSoftKeyCode () {
        return TextUtil.parseInt(readAppProperty("Quabedor-LSK"), -6);
    }

    public static int getOkKeyCode () {
        return TextUtil.parseInt(readAppProperty("Quabedor-OK"), Canvas.FIRE);
    }
    
    /**
	 * check if the underlying device does not load Sounds properly on startup
	 * and has to reload the sounds.
	 * 
	 * @return <code>true</code> when the device does not load Sounds properly on
	 *         startup
	 */
	static public boolean isNeedsSoundReload() {
		return needsSoundReload;
	}
    
	static public boolean isPlatformRequestSupported() {
		return platformRequestSupported;
	}
    
    public static String getVendor() {
        return vendor;
    }

    /**
     * Does nothing if no instance exists. If destroyApp threw the state-change exception, it would
     * be swallowed, and notifyDestroyed would be skipped.
     */
    public static void quit() {
        try {
			if (instance != null) {
				instance.destroyApp(true /* unconditional */);
				instance.notifyDestroyed();
			}
        } catch (MIDletStateChangeException mstce) {
        }
    }

    public static String getModel() {
        return model;
    }
    
    public static MIDlet getMidlet () {
        return instance;
    }
    /**
     * Stores itself in instance first, so the static accessors work from this point on.
     */
    public Quabedor () {
        instance = this;

		TextUtil.initialize();
		
        Strings.initialize();

    }

    public static String readAppProperty(String s) {
        return instance.getAppProperty(s);
    }
    
    public static String getDeviceModel () {
        return readAppProperty("Device-Model");
    }

    public static String getPartnerId () {
        return readAppProperty("Quabedor-PartnerID");
    }

    public static String getCampaignId () {
        return readAppProperty("Quabedor-CampaignID");
    }

    public static String getVersion () {
        return readAppProperty("MIDlet-Version");
    }
    
    public static String getDeviceProperties() {
        return readAppProperty("Device-Properties");
    }

    public static String getDeviceBrand() {
        return readAppProperty("Device-Brand");
    }

    public static String getLangUrl() {
        return readAppProperty("Quabedor-Lang-URL");
    }

    /**
     * Appends the partner ID after a hyphen when one is set; for example, version 1.2 and partner
     * 77 give 1.2-77.
     */
    public static String getFullVersion() {
        if (getPartnerId() == null) {
            return getVersion();
        }
        return getVersion() + "-" + getPartnerId();
    }

    /**
     * Can run again after a pause; the handler is created only on the first call and then kept in
     * the static field.
     */
    public void startApp(){
		if(handler == null) {
			handler = new HandlerUI(this);
		}
	}
	
    /**
     * Returns TRUE for an auto-upgradable device.
     * @return <code>TRUE</code> for an auto-upgradable device
     */
    public static boolean isAutoUpgradeEnabled () {
        // Auto-upgrade counts as enabled only when the property is absent or empty; any other
        // value, even "true", makes this return false.
        final String appProperty = readAppProperty("AutoUpgrade-Enabled");
        return (appProperty == null) || appProperty.equals("");
    }
    
    /**
     * Returns expiry period.
     * @return expiry period
     */
    public static long getExpiryPeriod () {
        // Computes the interval once and caches it in upgradeInterval, so later calls return the
        // stored value. Resetting it to 0 lets the day, hour and minute parts be summed.
        if (upgradeInterval <= -1L) {
            String duration = readAppProperty("");
            upgradeInterval = 0L;
            if (duration == null) {
                // With no property set, the default is 2592000000 ms, which is thirty days.
                upgradeInterval += 2592000000L;
                return upgradeInterval;
            } else {
                try {
                    int currentPosition = duration.indexOf("");
                    if (currentPosition != -1) {
                        // Each separator that is found closes a numeric field: days times
                        // 86400000, hours times 3600000, and minutes times 60000. Each field
                        // starts just after the previous separator that was found.
                        upgradeInterval += Long.parseLong(duration.substring(0, currentPosition)) * 24 * 60 * 60 * 1000;
                    }

                    int newPosition = duration.indexOf("");
                    if (newPosition != -1) {
                        upgradeInterval += Long.parseLong(duration.substring(currentPosition != -1 ? currentPosition + 1 : 0, newPosition)) * 60 * 60 * 1000;
                    }

                    int lastPosition = duration.indexOf("");
                    if (lastPosition != -1) {
                        upgradeInterval += Long.parseLong(duration.substring(newPosition != -1 ? newPosition + 1 : currentPosition != -1 ? currentPosition + 1 : 0, lastPosition)) * 60 * 1000;
                    }

                    // A total below 60000 ms (one minute) falls back to the thirty-day default.
                    // This includes zero, which results when no separator matched.
                    if (upgradeInterval < 60000) {
                        upgradeInterval = 2592000000L;
                    }
                } catch (NumberFormatException e) {
                    // If there is an error while parsing the value, restore its default one.
                    upgradeInterval = 2592000000L;
                }
            }
        }
        return upgradeInterval;
    }

    /**
     * Loads a resource giving their name from the packed resource files.
     * 
     * @param name
     *            Resource name;
     * @return <code>byte</code> array of the resource, or <code>null</code>
     *         if it is not found
     * @throws IOException
     *             when an I/O error occurs
     */
    public static byte[] loadResource (final String name) throws IOException {
        // Locking the cache array serializes lookups, because a load rewrites the whole shared
        // cache and cacheKey.
        synchronized (resourceCache) {
            for (int pos = 0, length = name.length(); (pos = "".indexOf(name, pos + 1)) != -1 && length != 0;) {
                if ("".charAt(pos - 1) == '\0') {
                    pos += length;
                    if ("".charAt(pos + 2) == '\0') {
                        // Resource found
                        final byte[][] cache = resourceCache;

                        final char key = "".charAt(pos);
                        final int pos1 = "".charAt(pos + 1) - 1;

                        // A hit in the currently loaded group returns the stored bytes and clears
                        // the slot, so each cached resource is handed out only once. A second
                        // request for the same name reloads the whole group.
                        if (Quabedor.cacheKey == key) {
                            final byte[] res = cache[pos1];
                            if (res != null) {
                                cache[pos1] = null;
                                return res;
                            }
                        }
                        // In every other case, all slots are emptied before the new group is read,
                        // so entries from a previous group are never returned.
                        for (int i = 0; i < CACHE_SIZE; ++i) {
                            cache[i] = null;
                        }
                        Quabedor.cacheKey = key;
                        
                        final Class loader = "".getClass();
                        int n = 0;
                        final int length1 = "".charAt(key);
                        pos = key + 1;
                        // Reads the group's data files in sequence, where each file holds a run of
                        // resources stored back to back. readFully fills each array to its stated
                        // length in order, and the loop ends once length1 entries are cached.
                        do {
                            final int pos0 = "".indexOf(0, pos);
                            final DataInputStream dis = new DataInputStream(loader.getResourceAsStream("".substring(pos, pos0)));
                            pos = pos0 + 1;
                            for (final int limit = n + "".charAt(pos++); n != limit;) {
                                int resLength = "".charAt(pos++);
                                final byte[] res = new byte[resLength];
                                dis.readFully(res);
                                cache[n++] = res;
                            }
                            dis.close();
                        } while (n != length1);

                        // Returns the requested entry and clears its slot, while the rest of the
                        // group stays cached for later requests.
                        final byte[] res = cache[pos1];
                        cache[pos1] = null;
                        return res;
                    }
                }
            }
            // Null means the name was not in the packed index, which lets callers fall back to a
            // direct JAR lookup.
            return null;
        }
    }
    
    /**
     * Loads an image from this JAR file.
     *
     * @param name image resource name
     *
     * @return image created
     *
     * @throws IOException when the image cannot be loaded
     */
    public static Image loadImage (final String name) throws IOException {
        // Packed bytes are decoded in memory. A null result means the name is loaded as a plain
        // resource path instead.
        final byte[] data = loadResource(name);

        if (data == null) {
            return Image.createImage(name);
        }

        return Image.createImage(data, 0, data.length);
    }

    /**
     * Opens an input stream.
     *
     * @param name resource name
     *
     * @return input stream opened, or <code>null</code> if a problem occurs
     */
    static public InputStream openResource (final String name) {
        // An IOException from the packed lookup is treated like a miss. The method then falls back
        // to getResourceAsStream, so it may return null instead of throwing.
        byte[] res;
        try {
            res = loadResource(name);
        } catch (IOException e) {
            res = null;
        }

        if (res == null) {
            return name.getClass().getResourceAsStream(name);
        }

        return new ByteArrayInputStream(res);
    }
    /**
     * Each service is closed in its own try block, so a failure in the first does not stop the
     * second from closing. TextUtil.shutdown runs last and sits outside any catch.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    	try {
			Strings.getPrimaryService().shutdown();
		} catch (Exception ex) {
			ErrorLog.log(ex, "Quabedor.destroyApp()");
        }
    	try {
    		Strings.getSecondaryService().close();
		} catch (Exception ex) {
			ErrorLog.log(ex, "Quabedor.destroyApp()");
        }	
		TextUtil.shutdown();
	}
    
	public static void refresh() {
		// The total stays zero when entry 257 or the contact group is missing, and it is pushed to
		// TextUtil before the redraw.
		int totalUnreadMessages = 0;
		
		// Sum up the unread messages when entry 257 exists
		if (Strings.getEntry((short) 257) != null) {
			ContactGroup contactGroup = Strings.getContactGroup();
			if (contactGroup != null) {
				totalUnreadMessages += contactGroup.getUnreadCount();
			}
		}

		TextUtil.setUnreadCount(totalUnreadMessages);
		
    	TextUtil.refreshDisplay();
    	
    	// The item refresh and the engine update happen only after startPoint has created the
    	// engine.
    	if (instance.engine != null) {
    		Strings.refreshItem(Strings.getActiveItem());
    		instance.engine.update();
    	}
	}

	/**
	 * Catches Throwable so a failure while pausing is logged instead of reaching the platform. The
	 * engine is marked paused only if it exists.
	 */
	protected void pauseApp() {

        try {
            TextUtil.onPause();
            if(engine != null)
            	engine.setPaused(true);

        } catch (Throwable t) {
            ErrorLog.log(t, "Quabedor.pauseApp()");
        }
	}

	/**
	 * On the first call, this builds the engine and applies the device attributes. After that,
	 * each call either resumes a paused engine or shows screen 0.
	 */
	public void startPoint() {
		try{
         if (!started) {
			 engine = new TextUtil(this);

			// Read device attributes
			Hashtable attrs = engine.readAttributes();
			
			// fill the static values
			vendor = (String)attrs.get("vendor");
			model = (String)attrs.get("model");
			
			engine.setAttributes(attrs);

            // Properties is a comma-separated list of flags, and unknown flags are ignored. If the
            // attribute table lacks this entry, the outer catch logs the exception and started
            // stays false, so the next call repeats the whole setup.
            String properties = attrs.get("Properties").toString();
            if (properties.compareTo("") != 0) {
                String[] props = TextUtil.split(properties, ',');
                for(int i=0; i < props.length; i++) {
                    if(props[i].equals("platformRequestNotSupported"))
                		platformRequestSupported = false;
                    else if (props[i].equals("needsSoundReload"))
                    	needsSoundReload = true;
                    else if ( props[i].equals("noFlurry") )
						TextUtil.disableFlurry();
                }
            }

            started = true;
         }
         
         if (engine != null) {
        	    // A paused engine is only unpaused and keeps its current screen; otherwise
        	    // showScreen is called with screen 0.
        	    if (engine.isPaused()) {
        	    	engine.setPaused(false);
        	    } else {
        	    	engine.showScreen((short) 0, false);
        	    }
         }
      }catch (Throwable e) {
          ErrorLog.log(e, "Quabedor.startPoint()");
      }
	}
}
