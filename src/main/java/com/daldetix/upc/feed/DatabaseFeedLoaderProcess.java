/*
 * Polls a database for channel contents and mirrors them into the shared ChannelStorage as a
 * background process. initiateProcess must run first: it reads connection settings, the polling
 * interval and the channel names from the configuration Item, and registers the JDBC database
 * under one name. runProcess then loops until stopProcess is called: each pass sleeps, merges
 * active contents changed since the last pass into their channels, then removes inactive ones.
 * Both passes go through ContentDAO and share the channel list and two date watermarks held on the
 * instance.
 */
package com.daldetix.upc.feed;

import com.daldetix.databaseManagement.ControladorBanco;
import com.daldetix.databaseManagement.DatabaseProperties;
import com.daldetix.databaseManagement.DatabaseType;
import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.channel.ChannelStorage;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.ArrayValue;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.parser.bean.Value;
import com.daldetix.portal.process.ProcessException;
import com.daldetix.portal.property.SimpleProperty;
import com.daldetix.upc.bean.FeedLegacyContent;
import com.daldetix.upc.exception.DataBaseException;
import com.daldetix.upc.feed.dao.ContentDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class DatabaseFeedLoaderProcess extends com.daldetix.portal.process.Process {
	
	/**
	 * Name the database is registered under in initiateProcess and looked up by on every
	 * ContentDAO query.
	 */
	private static final String DATABASE_NAME = "channel_db";
	
	public final static String ELEMENT_RESOURCE_TYPE_PROPERTY = "resourceType";
	
	public static final String DATABASE_DRIVER_ATTRIBUTE = "databaseDriver";
	
	public static final String DATABASE_URL_ATTRIBUTE = "databaseURL";
	
	public static final String DATABASE_USERNAME_ATTRIBUTE = "databaseUsername";
	
	public static final String DATABASE_PASSWORD_ATTRIBUTE = "databasePassword";
	
	public static final String VALIDATION_QUERY_ATTRIBUTE = "validationQuery";
	
	public static final String CHANNELS_ATTRIBUTE = "channels";
	
	public static final String REFRESH_ATTRIBUTE = "interval";
	
	public static final String CHANNEL_ID_PROPERTY = "id";
	
	private static final String CONTENT_BASE_NAME = "content_";
	
	public static final String CONTENT_ID_PROPERTY = "id";
	
	public static final String CONTENT_VALUE_PROPERTY = "value";
	
	public static final String CONTENT_DATE_PROPERTY = "date";
	
	public static final String CONTENT_NAME_PROPERTY = "name";
	
	/**
	 * Channel names from the "channels" array attribute, sent as the IN-clause values of every
	 * query.
	 */
	private Collection<String> channels = new ArrayList<String>();
	
	/**
	 * Sleep between passes in milliseconds; the configured "interval" replaces it only when that
	 * value is non-empty.
	 */
	private Long interval = 50000l;
	
	/**
	 * Volatile so the flag set by stopProcess from another thread is seen by the polling loop.
	 */
	private volatile boolean stop = false;
	
	/**
	 * Newest modification date seen among active rows; while null, the next update pass loads
	 * every active row.
	 */
	private Date lastActive = null;
	
	/**
	 * Date watermark for inactive rows; while null, the removal pass loads every inactive row.
	 */
	private Date lastNotActive = null;

	@Override
	protected void initiateProcess(Item item) throws ProcessException {
		try {
			// Each lookup goes through getAttributeSimpleValue, so a missing attribute throws and
			// ends initialisation.
			DatabaseProperties databaseProperties = new DatabaseProperties();
			databaseProperties.setDriver(this.getAttributeSimpleValue(item, DATABASE_DRIVER_ATTRIBUTE));
			databaseProperties.setUrl(this.getAttributeSimpleValue(item, DATABASE_URL_ATTRIBUTE));
			databaseProperties.setUsername(this.getAttributeSimpleValue(item, DATABASE_USERNAME_ATTRIBUTE));
			databaseProperties.setPassword(this.getAttributeSimpleValue(item, DATABASE_PASSWORD_ATTRIBUTE));
			databaseProperties.setValidationQuery(this.getAttributeSimpleValue(item, VALIDATION_QUERY_ATTRIBUTE));
			databaseProperties.setTipoBase(DatabaseType.SQLSERVER);
			
			// Must succeed before any pass runs, since ContentDAO gets its connections by
			// DATABASE_NAME.
			ControladorBanco.inicializaBancoDeDadosJDBC(databaseProperties, DATABASE_NAME);
			
			String interval = this.getAttributeSimpleValue(item, REFRESH_ATTRIBUTE);
			// The "interval" attribute must exist, but a null or empty value keeps the default; a
			// non-numeric one makes Long.valueOf throw, which is caught below.
			if(interval != null && !interval.equals("")){
				this.interval = Long.valueOf(interval);
			}
			
			Attribute channelsAttribute = item.getAttribute(CHANNELS_ATTRIBUTE);
			if(channelsAttribute == null){
				throw new ProcessException("channels not found");
			}
			// A value that is not an ArrayValue throws ClassCastException, caught below; each
			// element's simple value becomes one channel name.
			ArrayValue arrayValue = (ArrayValue) channelsAttribute.getValue();
			for(Value value : arrayValue.getElements()){
				this.channels.add(value.getSimpleValue());
			}
		}catch (Exception e) {
			// Every failure, including the ProcessExceptions thrown above, is rewrapped with only
			// its message.
			throw new ProcessException("Error on initiate databadse configuration in DatabaseChannelLoader - Message : "+e.getMessage());
		}
	}

	@Override
	protected void runProcess() {
		// Sleeping comes first, so the first pass runs one interval after start; the stop flag is
		// checked only between passes, so stopping can take up to one interval plus a pass.
		while(!stop){
			try {
				Thread.sleep(this.interval);
				ChannelStorage channelStorage = ChannelStorage.getInstance();
				this.verifyUpdate(channelStorage);
				// Removal runs after the update because the update pass may seed lastNotActive,
				// which then bounds the removal query.
				this.verifyRemove(channelStorage);
			} catch (Exception e) {
				// The error is logged and the loop goes on; watermarks moved before the failure
				// keep their new values.
				Logger.log("standard", new Object[]{"Error on load channels : "+e.getMessage(),e});
			}
		}
	}
	
	/**
	 * Loads active rows modified after lastActive, adds or refreshes one element per row and
	 * advances the watermarks; rows come ordered by channel id, then date.
	 */
	private void verifyUpdate(ChannelStorage channelStorage) throws DataBaseException{
		Long channelId = null;
		String elementName = null;
		Channel oldChannel = null;
		ChannelElement oldElement = null;
		ContentDAO contentDAO = new ContentDAO();
		ChannelElement channelElement = null;
		Collection<FeedLegacyContent> legacyContents = contentDAO.getContents(channels, DATABASE_NAME, lastActive, true);
		for(FeedLegacyContent feedLegacyContent : legacyContents){
			// Because rows are grouped by channel, the storage lookup repeats only when the id
			// changes: rows for channels 3, 3, 5 cause two lookups.
			if(channelId == null || !channelId.equals(feedLegacyContent.getChannelId())){
				channelId = feedLegacyContent.getChannelId();
				// Channels are keyed by name; an unknown channel is created with its id as a
				// property and stored before elements are added.
				oldChannel = (Channel) channelStorage.get(feedLegacyContent.getChannelName());
				if(oldChannel == null){
					oldChannel = new Channel();
					oldChannel.setName(feedLegacyContent.getChannelName());
					oldChannel.addProperty(new SimpleProperty(CHANNEL_ID_PROPERTY,String.valueOf(channelId)));
					channelStorage.add(oldChannel);
				}
			}
			// Element names join the prefix and content id, so content 42 becomes "content_42".
			elementName = CONTENT_BASE_NAME + String.valueOf(feedLegacyContent.getContentId());
			// Rows are sorted by date only within each channel, so the maximum is tracked row by
			// row instead of taken from the last row.
			if(lastActive == null || lastActive.before(feedLegacyContent.getDate())){
				lastActive = feedLegacyContent.getDate();
				// lastNotActive is seeded with the first date that moves lastActive, if it has no
				// value yet.
				if(lastNotActive == null){
					lastNotActive = lastActive;
				}
			}
			oldElement = oldChannel.getElement(elementName);
			if(oldElement == null){
				channelElement = new ChannelElement(elementName, oldChannel);
				Logger.log("standard", new Object[]{"[ChannelLoader] - New element : "+feedLegacyContent.getContentId()+" for : "+oldChannel.getName()});
				// New elements go to the front of the list and into the map, so both views of the
				// channel hold them.
				oldChannel.getElements().add(0, channelElement);
				oldChannel.getElementsMap().put(channelElement.getName(), channelElement);
			}else{
				Logger.log("standard", new Object[]{"[ChannelLoader] - Update element : "+feedLegacyContent.getContentId()+" for : "+oldChannel.getName()});
				channelElement = oldElement;
			}
			channelElement.addProperty(new SimpleProperty(CONTENT_ID_PROPERTY,String.valueOf(feedLegacyContent.getContentId())));
			channelElement.addProperty(new SimpleProperty(CONTENT_NAME_PROPERTY,feedLegacyContent.getContentName()));
			channelElement.addProperty(new SimpleProperty(CONTENT_VALUE_PROPERTY,feedLegacyContent.getValue()));
			Long time = null;
			// When the row has no date, the current time stands in.
			if(feedLegacyContent.getDate() != null){
				time = feedLegacyContent.getDate().getTime();
			}else{
				time = new Date().getTime();
			}
			// Stored as epoch milliseconds in decimal text.
			channelElement.addProperty(new SimpleProperty(CONTENT_DATE_PROPERTY,String.valueOf(time)));
		}
	}
	
	/**
	 * Loads inactive rows modified after lastNotActive and removes the matching elements. The
	 * watermark moves for every row, even when its channel is not in storage.
	 */
	private void verifyRemove(ChannelStorage channelStorage) throws DataBaseException{
		String elementName = null;
		Channel oldChannel = null;
		ChannelElement oldElement = null;
		ContentDAO contentDAO = new ContentDAO();
		Collection<FeedLegacyContent> legacyContents = contentDAO.getContents(channels, DATABASE_NAME,lastNotActive, false);
		for(FeedLegacyContent feedLegacyContent : legacyContents){
			oldChannel = (Channel) channelStorage.get(feedLegacyContent.getChannelName());
			if(lastNotActive == null || lastNotActive.before(feedLegacyContent.getDate())){
				lastNotActive = feedLegacyContent.getDate();
			}
			if(oldChannel != null){
				elementName = CONTENT_BASE_NAME + String.valueOf(feedLegacyContent.getContentId());
				oldElement = oldChannel.getElement(elementName);
				if(oldElement != null){
					Logger.log("standard", new Object[]{"[ChannelLoader] - Remove element : "+feedLegacyContent.getContentId()+" for : "+oldChannel.getName()});
					// Removed from both the list and the map, so the two views stay in step.
					oldChannel.getElements().remove(oldElement);
					oldChannel.getElementsMap().remove(oldElement.getName());
				}
			}
		}
	}
	/**
	 * Retorna o valor de um atributo de um item.
	 * @param argItem O nó.
	 * @param argAttributeName O nome do atributo.
	 * @return O valor do atributo.
	 * @throws ProcessException Caso o nó não existe.
	 */
	private String getAttributeSimpleValue(Item argItem, String argAttributeName) throws ProcessException{
		Attribute _attribute = argItem.getAttribute(argAttributeName);
		if(_attribute == null){
			throw new ProcessException(argAttributeName+" not found");
		}
		return _attribute.getSimpleValue();
	}

	@Override
	public void stopProcess() {
		// The loop ends after the current sleep and pass complete.
		this.stop = true;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void terminateProcess() {
	}
}
