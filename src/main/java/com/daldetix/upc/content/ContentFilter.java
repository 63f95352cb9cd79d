/*
 * Singleton with no per-call state that decides which channels and channel elements a device can
 * use. Every check comes down to isContentTypeSupported. That method turns a ContentType name
 * stored by ChannelLoaderProcess back into the enum and tests the matching device capability.
 * Element checks read the element's resourceType property, and channel checks read the channel's
 * channelType array. getFilteredChannel builds a new Channel holding the original's properties and
 * only the supported elements.
 */
package com.daldetix.upc.content;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.device.Device;
import com.daldetix.portal.property.ArrayProperty;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.taglib.ChannelFunctions;
import com.daldetix.portal.tree.Tree;

public class ContentFilter {
	private static ContentFilter instance = new ContentFilter();

	private ContentFilter() {}
	
	public static ContentFilter getInstance() {
		return instance;
	}
	
	public boolean isContentTypeSupported(Device device, String contentType) {
        boolean support = false;
        // A null or empty type name is reported as unsupported.
        if(!"".equals(contentType) && contentType!=null) {
            // valueOf is case-sensitive and throws IllegalArgumentException for a name outside the
            // enum, so an unknown string raises an exception rather than returning false.
            ChannelLoaderProcess.ContentType eChannelType = ChannelLoaderProcess.ContentType.valueOf(contentType);

            if(device==null)
            	support=true;
            
            if(eChannelType == null) {
                support = false;
            } else {
                // Since the value equals one constant, only one of these lines can apply. Temas
                // and SuperResource are never supported, while Undefined, Icones, Jogos and
                // Alertas always are. Videos needs any one of video, 3GPP or MPEG4 support, and
                // Personalizadas needs wallpaper support. With a device present, Android has no
                // line here, so it stays false.
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Undefined) ) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.TrueTones) && device.isSupportsMP3() ) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.CrazyTones) && device.isSupportsMP3() ) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Polifonicos) && device.isSupportsPolyphonic() ) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Temas) ) { support = false; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.PersonalizadasAnimadas) && device.isSupportsAnimatedGif() ) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Personalizadas) && device.isSupportsWallpapers()) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.SuperResource)) { support = false; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Monofonicos)&& device.isSupportsMonophonic() ) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Wallpaper)&& device.isSupportsWallpapers() ) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Icones)) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Jogos)) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Alertas)) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Videos)&& (device.isSupportsVideo() || device.isSupports3GPP() || device.isSupportsMPEG4() )) { support = true; }
                if ( eChannelType.equals(ChannelLoaderProcess.ContentType.Animadas)&& device.isSupportsAnimatedGif() ) { support = true; }
            }
        }

        return support;
    }
	
    /**
     * A channel is supported when at least one entry of its channelType array is supported. A
     * property that does not resolve to a channel, or a channel with no such array, gives false.
     */
    public boolean isChannelSupported(Device device, Property channelProperty){
    	Channel channel = ChannelFunctions.getChannel(channelProperty);
    	ArrayProperty channelType = null;
		if(channel != null) {
			channelType = (ArrayProperty) channel.getProperty(ChannelLoaderProcess.CHANNEL_TYPE_PROPERTY);
			
			if(channelType!=null) {
				boolean valid =false;
				// The loop runs on after a match, which gives the same answer as stopping at the
				// first supported type.
				for (Property property : channelType.getElements()) {
					if (isContentTypeSupported(device, property.getSimpleValue())){
						valid=true;
					}
				}
				return valid;
			}
			
		}
		
		return false;
    }
    
    
    /**
     * Returns true at the first channel property of the tree that the device supports. A tree with
     * no channel properties gives false.
     */
    public boolean isTreeChannelsSupported(Device device, Tree tree){
    	for (Property property : tree.getPropertiesList()) {
			if (property.isChannel() && isChannelSupported(device, property)){
				return true;
			}
    	}
    	
    	return false;
    }
    
    /**
     * Returns null when the property does not resolve to a channel. Otherwise it returns a new
     * unnamed Channel, which may have zero elements when the device supports none of them.
     */
    public Channel getFilteredChannel(Device device, Property property){
    	Channel filteredChannel=null;
    	Channel channel = ChannelFunctions.getChannel(property);
    	
    	if (channel!=null){
    		filteredChannel = new Channel();
    		
    		for (Property channelProperty: channel.getProperties().values()){
    			filteredChannel.addProperty(channelProperty);
    		}
    		
    		for (ChannelElement channelElement : channel.getElements()) {
				if (isChannelElementSupported(device, channelElement)){
					filteredChannel.addElement(channelElement);
				}
			}
    		
    		return filteredChannel;
    	}
    	
    	return filteredChannel;
    }
    
    /**
     * An element without a resourceType property is treated as unsupported.
     */
    public boolean isChannelElementSupported(Device device, ChannelElement channelElement){
    	
		Property property = channelElement.getProperty(ChannelLoaderProcess.ELEMENT_RESOURCE_TYPE_PROPERTY);
		boolean result=false;
		if (property!=null){
			result = isContentTypeSupported(device, property.getSimpleValue());
		}else{
			result=false;
		}
		
    	return result;
    }

}
