// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.messagingsystems.messagingsystembase;

public class DuplexChannelEventArgs {
}
