// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.messagingsystems.websocketmessagingsystem;

import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.messaging.messagingsystems.messagingsystembase.IMessagingSystemFactory;

public class WebSocketMessagingSystemFactory implements IMessagingSystemFactory {

	@Override
	public IDuplexOutputChannel createDuplexOutputChannel(String channelId) throws Exception {
		return new WebSocketDuplexOutputChannel(channelId);
	}
}
