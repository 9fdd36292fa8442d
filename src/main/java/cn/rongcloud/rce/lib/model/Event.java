/*
 * Groups the event classes the app posts on the EventBus. Each is a value holder whose fields are
 * set once in its constructor, except NotifyH5Event, whose fields are public and mutable. The
 * first three carry no data and signal by their type alone.
 */
package cn.rongcloud.rce.lib.model;

/**
 * The events the app posts on the EventBus.
 */
public class Event {

    public static class ReloadWebPageEvent {
    }

    public static class FriendRequestUpdateEvent {
    }

    public static class ClearMomentUpdateEvent {
    }

    /**
     * Carries a public service's target id and a boolean, read back through getEnable.
     */
    public static class PublicServiceDisabledEvent {
        private final String targetId;
        private final boolean enable;

        public PublicServiceDisabledEvent(String targetId, boolean enable) {
            this.targetId = targetId;
            this.enable = enable;
        }

        public boolean getEnable() {
            return enable;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    public static class MomentUpdateEvent {
        private final String creatorId;

        public MomentUpdateEvent(String creatorId) {
            this.creatorId = creatorId;
        }

        public String getCreatorId() {
            return creatorId;
        }
    }

    /**
     * Pairs a creator id with a count of unread messages.
     */
    public static class UnReadMsgCountChangedEvent {
        private final String creatorId;
        private final int count;

        public UnReadMsgCountChangedEvent(String creatorId, int count) {
            this.creatorId = creatorId;
            this.count = count;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Carries a StaffInfo by reference, not a copy.
     */
    public static class StaffInfoUpdateEvent {
        private final StaffInfo staffInfo;

        public StaffInfoUpdateEvent(StaffInfo staffInfo) {
            this.staffInfo = staffInfo;
        }

        public StaffInfo getStaffInfo() {
            return staffInfo;
        }
    }

    /**
     * type 1: unread count changed (unReadCount); 2: IM went offline; 3: change the tab.
     */
    public static class NotifyH5Event {
        /**
         * IMTask posts type 1 with the recounted total and type 2 with a count of 0.
         */
        public int type;
        /**
         * Only meaningful for type 1.
         */
        public int unReadCount;

        public NotifyH5Event(int type, int unReadCount) {
            this.type = type;
            this.unReadCount = unReadCount;
        }
    }
}
