package info.melrelor.recs3.ipmi.rmcpp;

import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.protocol.RmcppRequest;

/**
 * Interface for RMCP+ payload handlers.
 * <p>
 * A payload handler is responsible for handling a specific payload type.
 */
public interface IRmcppPayloadHandler {
    /**
     * The different known types of RMCP+ payloads.
     */
    enum RmcppPayloadType {
        /**
         * Values are the payload type numbers; RmcppResponse builds different header layouts for 0
         * and 2.
         */
        IPMI_MESSAGE                 (0),   /* IPMI Payload Type */
        SOL                          (1),   /* SOL Payload Type */
        OEM_EXPLICIT                 (2),   /* OEM Explicit Payload Type */
        /**
         * Types 16 to 21 carry the session setup exchange.
         */
        RMCPP_OPEN_SESSION_REQUEST   (16),  /* Open Session Request Payload Type */
        RMCPP_OPEN_SESSION_RESPONSET (17),  /* Open Session Response Payload Type */
        RAKP_MESSAGE_1               (18),  /* RAKP Message 1 */
        RAKP_MESSAGE_2               (19),  /* RAKP Message 2 */
        RAKP_MESSAGE_3               (20),  /* RAKP Message 3 */
        RAKP_MESSAGE_4               (21),  /* RAKP Message 4 */
        OEM_0                        (0x20),/* OEM Payload Type 0 */
        OEM_1                        (0x21),/* OEM Payload Type 1 */
        OEM_2                        (0x22),/* OEM Payload Type 2 */
        OEM_3                        (0x23),/* OEM Payload Type 3 */
        OEM_4                        (0x24),/* OEM Payload Type 4 */
        OEM_5                        (0x25),/* OEM Payload Type 5 */
        OEM_6                        (0x26),/* OEM Payload Type 6 */
        OEM_7                        (0x27);/* OEM Payload Type 7  */

        public final int value;

        RmcppPayloadType(int value) {
            this.value = value;
        }

        /**
         * Returns null for an unknown number.
         */
        public static RmcppPayloadType getById(final int payloadType) {
            for(RmcppPayloadType v : RmcppPayloadType.values()) {
                if(v.value == payloadType) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Encode the payload type as a bit map.
         *
         * @return the bitmap
         */
        public int bitMask() {
            // The value is the bit position, e.g. SOL (1) gives 0x02.
            return (1 << value);
        }
    }

    /**
     * Get the payload type id this handler is used for.
     *
     * @return the id
     */
    int getRmcppPayloadId();

    /**
     * Handle the RMCP+ request.
     *
     * @param request the request
     * @param controller the controller to access internals
     */
    void handleRmcppPayload(RmcppRequest request, IManagementController controller);
}
