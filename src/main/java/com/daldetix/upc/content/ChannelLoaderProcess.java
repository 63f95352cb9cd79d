/*
 * Background process that builds browsable channels for each configured application from
 * categories and resources fetched through ChubController. initiateProcess stores four fallback
 * preview image URLs in static fields. runProcess then wakes every interval and calls loadChannels
 * for each application from ApplicationManager that is not yet loaded. It stops itself after a
 * pass in which all applications are loaded. loadChannels turns each category that has resources
 * into a Channel registered in ChannelStorage and ChannelSearchEngine, holding one ChannelElement
 * per resource. Each resource type is mapped to a ContentType name, and ContentFilter later checks
 * that name against device capabilities.
 */
package com.daldetix.upc.content;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.channel.ChannelStorage;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.process.ProcessException;
import com.daldetix.portal.property.ArrayProperty;
import com.daldetix.portal.property.SimpleProperty;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.configuration.ApplicationManager;
import com.daldetix.upc.content.search.ChannelSearchEngine;
import com.daldetix.upc.integration.chub.ChubController;
import com.daldetix.upc.integration.chub.to.CategoryList;
import com.daldetix.upc.integration.chub.to.CategoryTO;
import com.daldetix.upc.integration.chub.to.ResourceList;
import com.daldetix.upc.integration.chub.to.ResourceTO;
import com.daldetix.upc.util.PortalUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ChannelLoaderProcess extends com.daldetix.portal.process.Process {

	/**
	 * Constant names are stored as strings in channel and element properties and parsed back with
	 * valueOf in ContentFilter, so renaming a constant breaks matching for those stored strings.
	 */
	public enum ContentType
	{
		Undefined,
		TrueTones,
		Polifonicos,
		Temas,
		PersonalizadasAnimadas,
		Personalizadas,
		SuperResource,
		Animadas,
		Monofonicos,
		Wallpaper,
		Videos,
		Icones,
		CrazyTones,
		Jogos,
		Alertas,
		Android;		
	}
	
    private final static Logger GENERAL_LOGGER = Logger.getLogger("portal.ultramobPortalCore");
  
    private final static Logger EXCEPTIONS_LOGGER = Logger.getLogger("exception");
    
    
    public static final String INTERVAL_ATTRIBUTE = "interval";
    
    /**
     * Name of the channel property holding its content types; ContentFilter reads it back as an
     * ArrayProperty.
     */
    public static final String CHANNEL_TYPE_PROPERTY="channelType";

    /**
     * Name of the element property holding the element's ContentType name; ContentFilter filters
     * elements by this value.
     */
    public static final String ELEMENT_RESOURCE_TYPE_PROPERTY="resourceType";
    
    
    public static final String ELEMENT_IDENTIFICATION_PROPERTY="id";
    
    public static final String ELEMENT_NAME_PROPERTY="name";
    
    public static final String ELEMENT_TYPE_PROPERTY="type";
    
    public static final String ELEMENT_CONTENT_TYPE_PROPERTY="contentType";
    
    public static final String ELEMENT_DOWNLOAD_URL_PROPERTY="downloadUrl";
    
    public static final String ELEMENT_PRIZE_PROPERTY="prize";
    
    public static final String ELEMENT_CHARGEUNIT_PROPERTY="chargeUnit";
    
    public static final String ELEMENT_ADULT_PROPERTY="adult";

	public static final String ELEMENT_RESOURCE_DESCRIPTION_PROPERTY="description";
	
	public static final String ELEMENT_RESOURCE_TYPE_ID_PROPERTY="contentTypeId";
    
	public static final String ELEMENT_URL_PREVIEW_PROPERTY="urlPreview";

	public static final String ELEMENT_URL_RESOURCE_PREVIEW_PROPERTY="resourcePreviewUrl";
	
	private static final String SLASH = "/";
	
	private static final String TRUETONE_RESOURCE_TYPE = "TRUETONE";
	
	private static final String VIDEO_RESOURCE_TYPE = "VIDEO";
	
	private static final String JAVA_RESOURCE_TYPE = "JAVA";
	
	private static final String PREVIEW_IMAGE_URL_TRUETONES = "preview_image_unavailable_truetones";
	
	private static final String PREVIEW_IMAGE_URL_VIDEO = "preview_image_unavailable_video";

	private static final String PREVIEW_IMAGE_URL_GAME = "preview_image_unavailable_game";
	
	private static final String PREVIEW_IMAGE_URL_DEFAULT = "preview_image_unavailable_default";
	
	/**
	 * These four are static, so every instance shares the values set by the most recent
	 * initiateProcess. If reading the attributes fails, they stay unset, which is null on a first
	 * run, and elements would then carry a null preview URL.
	 */
	private static String previewImageUrlTruetones;
	
	private static String previewImageUrlVideo;

	private static String previewImageUrlJava;
	
	private static String previewImageUrlDefault;
	
	/**
	 * 10000 ms is a 10-second pause taken before every pass, including the first.
	 */
	private Long interval = 10000L;
	
	private boolean stop=false;
    
    protected void initiateProcess(Item item) throws ProcessException {

    	try{

    		previewImageUrlTruetones =  PortalUtil.getProcessAttributeSimpleValue(item, PREVIEW_IMAGE_URL_TRUETONES);

    		previewImageUrlVideo = PortalUtil.getProcessAttributeSimpleValue(item, PREVIEW_IMAGE_URL_VIDEO);
    		
    		previewImageUrlJava = PortalUtil.getProcessAttributeSimpleValue(item, PREVIEW_IMAGE_URL_GAME);

    		previewImageUrlDefault = PortalUtil.getProcessAttributeSimpleValue(item, PREVIEW_IMAGE_URL_DEFAULT);
    		
    		
        }catch (Exception e) {
        	// Errors are only logged, so the process still starts with whichever preview URLs were
        	// read before the failure.
        	EXCEPTIONS_LOGGER.error(e.getMessage(), e);
		}
    }

    protected void runProcess() {
        while (!stop) {
        	try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				EXCEPTIONS_LOGGER.error("[ChannelLoader] - "+e.getMessage(),e);
				// An interruption ends the process at once, without setting stop and without
				// finishing the pending pass.
				return;
			}
        	
            // Copying to an array gives the loop a snapshot, so applications added during a pass
            // are picked up in the next one.
            Application[] applications = ApplicationManager.getInstance().getApplications().toArray(new Application[]{});
            // The loop stops after a pass in which every application has its channels; one that
            // failed is tried again in the next pass, one already loaded is not loaded again.
            boolean loaded = applications.length > 0;
            
            for(Application application : applications) {
                try {
                    // The short-circuit skips loadChannels for an application already marked
                    // loaded, so its channels are not rebuilt.
                    if(application.isChannelsLoaded() || loadChannels(application) == true) {
                    	application.setChannelsLoaded(true);
                    }
                } catch (Exception e) {
                    EXCEPTIONS_LOGGER.error("[ChannelLoader] - Fail on load channels. Message :"+e.getMessage()+". "+interval+"ms to next load.",e);
                }
                // An exception leaves the application's flag unset, so the whole pass counts as
                // incomplete and another pass follows.
                loaded = loaded && application.isChannelsLoaded();
            }
            if (loaded)
            	setStop(true);
        }
    }

	/**
	 * Returns false only when an exception escapes. A null or empty category list still returns
	 * true, so the application is marked loaded with no channels.
	 */
	protected boolean loadChannels(Application application) {
		
		GENERAL_LOGGER.info("[ChannelLoader] - Loading Channels for : "+application.getIdentifier());	
		try {

			
			ChannelSearchEngine channelSearchEngine = ChannelSearchEngine.getInstance();
			GENERAL_LOGGER.info("[ChannelLoader] - get instance channelSEarchEngine : "+application.getIdentifier());	

            ChannelStorage channelStorage = ChannelStorage.getInstance();
            GENERAL_LOGGER.info("[ChannelLoader] - get instance ChannelStorage : "+application.getIdentifier());	
            
            CategoryList categories = ChubController.getApplicationCategories(application.getId());
            GENERAL_LOGGER.info("[ChannelLoader] - get CategoryList : "+ categories);
            
            if (categories != null && categories.getCategories() != null && categories.getCategories().size() > 0){
            	// Declared outside the category loop, so it keeps the channel built for the most
            	// recent category that had resources.
            	Channel channel=null;
            	
            	
            	for (CategoryTO category : categories.getCategories()) {
            		ArrayProperty array=null;
            		
                    if (channel!=null){
                    	channelSearchEngine.addChannel(channel, application.getIdentifier());
                    }
            		
            		
            		GENERAL_LOGGER.info("[ChannelLoader] - calling Chub. category "+category.toString());
            		
            		ResourceList resourceList = ChubController.getResourcesofCategory(category);
                    // A category whose resource list is null or empty produces no new channel.
                    if (resourceList!=null && resourceList.getResources() !=null && resourceList.getResources().size()>0){
    	            	// The channel is named after the category and is put into ChannelStorage
    	            	// before its elements are added.
    	            	channel = new Channel(category.getName());
    	            	array = new ArrayProperty(CHANNEL_TYPE_PROPERTY);
    	            	channel.addProperty(array);
    	            	channelStorage.add(channel);
    	            	
    	            	GENERAL_LOGGER.info("[ChannelLoader] - Loading channel "+channel.getName());
    	            	ContentType contentType = null;
    	            	

    	            	for (ResourceTO resource : resourceList.getResources()) {
    		
    	                    // Element name is "content_" plus the resource id, so id 42 gives
    	                    // "content_42".
    	                    ChannelElement channelElement = new ChannelElement("content_" + resource.getId(), channel);  
    	                    channelElement.addProperty(new SimpleProperty(ELEMENT_IDENTIFICATION_PROPERTY,String.valueOf(resource.getId())));
    	                    channelElement.addProperty(new SimpleProperty(ELEMENT_NAME_PROPERTY,resource.getName()));
    	                    channelElement.addProperty(new SimpleProperty(ELEMENT_ADULT_PROPERTY,String.valueOf(resource.getAdult())));
    	                    // Stores the mapped ContentType name, so "polyphonic" becomes
    	                    // "Polifonicos". isChannelElementSupported tests this value.
    	                    channelElement.addProperty(new SimpleProperty(ELEMENT_RESOURCE_TYPE_PROPERTY,getResourceType(resource.getResourceType())));
    	                    channelElement.addProperty(new SimpleProperty(ELEMENT_RESOURCE_DESCRIPTION_PROPERTY,resource.getDescription()));
    	                    channelElement.addProperty(new SimpleProperty(ELEMENT_CHARGEUNIT_PROPERTY,resource.getChargeUnit()));
    	                       
    	                    String previewImageUrl = null;
    	                    // Only the first image preview URL is used; any others are ignored.
    	                    if (CollectionUtils.isNotEmpty(resource.getImagePreviewURL())){
    	                    	previewImageUrl = resource.getImagePreviewURL().iterator().next();
    	                    }
    	                    
    	                    // A blank URL, or one ending in "/", is replaced by a fallback chosen
    	                    // by resource type. Any type containing TRUETONE in any case gets the
    	                    // truetone image, so "truetone_hd" does too. Exactly VIDEO or JAVA get
    	                    // their own image, and every other type, including a missing one, gets
    	                    // the default image.
    	                    if (StringUtils.isBlank(previewImageUrl) || (previewImageUrl!=null && previewImageUrl.endsWith(SLASH))) { 
    	                    	// defaultString turns a null type into "", so the upper-case
    	                    	// comparisons below never act on null.
    	                    	String resourceType = StringUtils.defaultString(resource.getResourceType());
    	                    	
    	                    	if (resourceType.toUpperCase().contains(TRUETONE_RESOURCE_TYPE)){
    	                    		previewImageUrl = previewImageUrlTruetones;
    	                    	}else if (VIDEO_RESOURCE_TYPE.equals(resourceType.toUpperCase())){
    	                    		previewImageUrl = previewImageUrlVideo;
    	                    	}else if (JAVA_RESOURCE_TYPE.equals(resourceType.toUpperCase())){
    	                    		previewImageUrl = previewImageUrlJava;
    	                    	}else{
    	                    		previewImageUrl = previewImageUrlDefault;
    	                    	}
    	                    	
    	                    	channelElement.addProperty(new SimpleProperty(ELEMENT_URL_PREVIEW_PROPERTY,previewImageUrl));
    	                    	GENERAL_LOGGER.info("[ChannelLoader] - Preview Image not found for Resource '"+ resource.getName() + "' and Type '" + resourceType + "'. Image '" + previewImageUrl + "' will be used in its place.");
    	                    } else {
    	                    	channelElement.addProperty(new SimpleProperty(ELEMENT_URL_PREVIEW_PROPERTY,previewImageUrl));
    	                    }
    	                    
        	                // The resource preview property is added only when that list is
        	                // non-empty; otherwise the element has no such property.
        	                if (CollectionUtils.isNotEmpty(resource.getResourcePreviewURLs())){
        	                	channelElement.addProperty(new SimpleProperty(ELEMENT_URL_RESOURCE_PREVIEW_PROPERTY,resource.getResourcePreviewURLs().iterator().next()));
        	                } 
        	                
        	                if (contentType == null) {
        	                	channel.addProperty(new SimpleProperty(CHANNEL_TYPE_PROPERTY,getResourceType(resource.getResourceType())));
        	                }
        	
        	                channel.addElement(channelElement);
        	                
        	                GENERAL_LOGGER.info("[ChannelLoader] - Loaded resource '"+resource.getName()+"' on folder '"+category.getName()+"'");
    	                }
                    }

                    if (channel!=null){
                    	channelSearchEngine.addChannel(channel, application.getIdentifier());
                    }
    	        }
            	
            }
            
			GENERAL_LOGGER.info("[ChannelLoader] - Channels Ready for : "+application.getIdentifier());
			
		} catch (Exception e) {
			EXCEPTIONS_LOGGER.error("[ChannelLoader] - Error when loading Channels : "+e.getMessage(), e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Matches the Chub type to a ContentType name by exact, case-insensitive comparison, so
	 * "Screensaver" gives "Animadas". Any other value, including null, gives "Undefined", which
	 * ContentFilter accepts for every device.
	 */
	private String getResourceType(String resourceType) {
		ContentType channelType=ContentType.Undefined;
        if(resourceType != null) {
        	if(resourceType.equalsIgnoreCase("WALLPAPER")) { channelType = ContentType.Wallpaper; }
        	if(resourceType.equalsIgnoreCase("SCREENSAVER")) { channelType = ContentType.Animadas; }
        	if(resourceType.equalsIgnoreCase("POLYPHONIC")) { channelType = ContentType.Polifonicos; }
        	if(resourceType.equalsIgnoreCase("TRUETONE")) { channelType = ContentType.TrueTones; }
        	if(resourceType.equalsIgnoreCase("VIDEO")) { channelType = ContentType.Videos; }
        	if(resourceType.equalsIgnoreCase("JAVA")) { channelType = ContentType.Jogos; }
        	if(resourceType.equalsIgnoreCase("ANDROID")) { channelType = ContentType.Android; }
        }
		return channelType.name();
	}

	/**
	 * Does nothing, so the process ends only through the stop flag or an interruption during its
	 * sleep.
	 */
	public void terminateProcess() {
		
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	
	
}
