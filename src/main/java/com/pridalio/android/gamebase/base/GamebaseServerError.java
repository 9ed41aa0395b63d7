package com.pridalio.android.gamebase.base;

/**
 * 게임베이스 서버에서 발생할 수 있는 서버 에러 코드들을 정의합니다.
 */
public class GamebaseServerError {

    /**
     * type miss match. */
    public static final int TYPE_MISS_MATCH = -4000001;
    
    /**
     * illegal argument. */
    public static final int ILLEGAL_ARGUMENT = -4000002;
    
    /**
     * http message not readable. */
    public static final int HTTP_MESSAGE_NOT_READABLE = -4000003;
    
    /**
     * missing servlet request parameter. */
    public static final int MISSING_SERVLET_REQUEST_PARAMETER = -4000004;
    
    /**
     * method argument not valid. */
    public static final int METHOD_ARGUMENT_NOT_VALID = -4000005;
    
    /**
     * method argument type mismatch. */
    public static final int METHOD_ARGUMENT_TYPE_MISMATCH = -4000006;
    
    /**
     * member app id missmatch.
     * <p>
     * 멤버 조회에 사용된 앱아이디와 생성시 사용된 앱아이디가 다를경우 발생합니다. */
    public static final int MEMBER_APP_ID_MISS_MATCH = -4000401;
    
    /**
     * member NEOID_QUERY. */
    public static final int MEMBER_NEOID_QUERY = -4000920;
    
    /**
     * member NEOID_QUERY_INFO. */
    public static final int MEMBER_NEOID_QUERY_INFO = -4000922;
    
    /**
     * member NEOID_SIGNUP UNKNOWN. */
    public static final int MEMBER_NEOID_SIGNUP_UNKNOWN = -4000921;
    
    /**
     * member NEOID_SIGNUP ALREADY_EXIST_ID. */
    public static final int MEMBER_NEOID_SIGNUP_ALREADY_EXIST_ID = -4000925;
    
    /**
     * member NEOID_CREATE_PASSWORD. */
    public static final int MEMBER_NEOID_CREATE_PASSWORD = -4000923;
    
    /**
     * member NEOID_CHECK_PASSWORD UNKNOWN. */
    public static final int MEMBER_NEOID_CHECK_PASSWORD_UNKNOWN = -4000924;
    
    /**
     * member NEOID_CHECK_PASSWORD INVALID_PASSWORD. */
    public static final int MEMBER_NEOID_CHECK_PASSWORD_INVALID_PASSWORD = -4000927;
    
    /**
     * member NEOID_CHECK_PASSWORD NOT_EXIST_ID. */
    public static final int MEMBER_NEOID_CHECK_PASSWORD_NOT_EXIST_ID = -4040920;
    
    /**
     * member NEOID_CONNECTION. */
    public static final int MEMBER_NEOID_CONNECTION = -5110920;
    
    /**
     * member lighthouse banned member. */
    public static final int LIGHT_HOUSE_BANNED_MEMBER = -4010205;

    /**
     * member lighthouse invalid member. */
    public static final int LIGHT_HOUSE_INVALID_MEMBER = -4010204;
    
    /**
     * member idp code miss match.
     * <p>
     * transferAccountId가 생성된 idpCode와 다를때 발생합니다. */
    public static final int MEMBER_IDP_CODE_MISS_MATCH_FOR_FORCING_MAPPING = -4000410;
    
    /**
     * The user does not exist(404). */
    public static final int MEMBER_NOT_EXIST = -4040401;
    
    /**
     * The user ID is missing matched(400).
     * <p>
     * 멤버의 userId 변경은 허용하지 않습니다. */
    public static final int MEMBER_USER_ID_MISS_MATCH = -4000402;
    
    /**
     * The user is invalid(400).
     * <p>
     * 멤버 정보가 삭제된 경우 발생합니다. */
    public static final int MEMBER_INVALID_MEMBER = -4000403;
    
    /**
     * The login tried is an invalid authentication(400).
     */
    public static final int MEMBER_INVALID_AUTH = -4000404;
    
    /**
     * The block ID(400). */
    public static final int MEMBER_BLOCK_ID = -4000901;
    
    /**
     * The banned member tries to log in(400). */
    public static final int MEMBER_BANNED_MEMBER_LOGIN = -4000405;

    /**
     * The deletion is not possible since it tries to log in to one idP and change its mapping(400). 
     * <p>
     * 멤버가 속한 idp가 1개일 때 이다. */
    public static final int MEMBER_LAST_MAPPED_IDP = -4060401;
    
    /**
     * The guest is a non-guest(400). */
    public static final int MEMBER_IS_NOT_GUEST = -4120404;
    
    /**
     * The same idp is mapped to a member(400). */
    public static final int MEMBER_ALREADY_MAPPED_IDP = -4120402;
    
    /**
     * The same member ID is already mapped to one game(400).
     * <p>
     * 타 게임에 동일한 유저아이디로 게임베이스 사용자가 존재하는 경우 발생합니다. */
    public static final int MEMBER_ALREADY_MAPPED_MEMBER = -4120401;
    
    /**
     * Member IDs are missing matched for forcing mapping(400). */
    public static final int MEMBER_AUTHKEY_MISS_MATCH_FOR_FORCING_MAPPING = -4000411;
    
    /**
     * belong to this member is banned meber(400). */
    public static final int MEMBER_AUTHKEY_BELONG_TO_BANNED_MEMBER = -4000406;
    
    /**
     * already withdrawn(400). */
    public static final int MEMBER_ALREADY_WITHDRAWN = -4100401;
    
    /**
     * tranferaccount already use(400).
     * <p>
     * transferaccount는 한번만 사용할 수 있습니다. */
    public static final int MEMBER_TRANSFERACCOUNT_ALREADY_USED = -4100402;
    
    /**
     * tranferaccount expired(400). */
    public static final int MEMBER_TRANSFERACCOUNT_EXPIRED = -4100403;
    
    /**
     * Consumed forcing mapping ticket tries to change transferAccountId(400). */
    public static final int MEMBER_CONSUMED_FORCING_MAPPING_TICKET = -4100404;
    
    /**
     * tranferaccount Expired forching mapping ticket tries to change transferAccountId(400). */
    public static final int MEMBER_EXPIRED_FORCING_MAPPING_TICKET = -4100405;
    
    /**
     * tranferaccount not exist(404). */
    public static final int MEMBER_TRANSFERACCOUNT_NOT_EXIST = -4040403;
    
    /**
     * transferAccountId not exist(404).
     * <p>
     * transferAccountId가 생성되지 않고 요청된 경우 발생합니다. */
    public static final int MEMBER_FORCING_MAPPING_TICKET_NOT_EXIST = -4040404;
    
    /**
     * duplicated template name(400).
     * <p>
     * 같은 앱아이디 내의 탬플릿명은 unique해야 합니다. */
    public static final int MEMBER_DUPLICATED_TEMPLATE_NAME = -4120403;
    
    /**
     * There is no condition for console search(404). */
    public static final int MEMBER_CONSOLE_NO_CONDITION = -4040901;
    
    /**
     * invalid app id. */
    public static final int INVALID_APP_ID = -4010001;
    
    /**
     * invalid app key. */
    public static final int INVALID_APP_KEY = -4010002;
    
    /**
     * Not Authenticated. */
    public static final int NOT_AUTHENTICATED = -4010003;
    
    /**
     * invalid secret key. */
    public static final int INVALID_SECRET_KEY = -4010004;
    
    /**
     * gateway_json_parsing_error.
     * <p>
     * gateway와 remote system간 통신시 response에 대한 json parsing error. 
     */
    public static final int GATEWAY_JSON_PARSING_ERROR = -4000201;
    
    /**
     * gateway_missing_request_parameter.
     * <p>
     * gateway parameter에 대한 validation check error 
     */
    public static final int GATEWAY_MISSING_REQUEST_PARAMETER = -4000202;
    
    /**
     * gateway_invalid_app_id. */
    public static final int GATEWAY_INVALID_APP_ID = -4010202;
    
    /**
     * gateway_invalid_access_token. */
    public static final int GATEWAY_INVALID_ACCESS_TOKEN = -4010203;
    
    /**
     * gateway_product_data_not_found. */
    public static final int GATEWAY_PRODUCT_DATA_NOT_FOUND = -4040201;
    
    /**
     * gateway_request_api_not_found. */
    public static final int GATEWAY_REQUEST_API_NOT_FOUND = -4040202;
    
    /**
     * gateway_user_mustn't_have_login_idp. */
    public static final int GATEWAY_LOGGED_IN_IDP_COULD_NOT_DELETED = -4050201;
    
    /**
     * gateway_canNotAddGuestAuth. */
    public static final int CAN_NOT_ADD_GUEST_AUTH = -4120405;
    
    /**
     * gateway_user_must_have_only_guest_idp. */
    public static final int GATEWAY_USER_MUST_HAVE_ONLY_GUEST_IDP = -4120202;
    
    /**
     * unknown system. */
    public static final int UNKNOWN_SYSTEM = -5000001;
    
    /**
     * remote system. */
    public static final int REMOTE_SYSTEM = -5000002;
    
    /**
     * gateway_known_system_error.
     * <p>
     * database조회시 알수 없는 오류 발생. 
     */
    public static final int GATEWAY_UNKNOWN_SYSTEM = -5000201;
    
    /**
     * gateway_queue_time_out. */
    public static final int GATEWAY_QUEUE_TIME_OUT = -5040201;
    
    /**
     * gateway_queue_capacity_full. */
    public static final int GATEWAY_QUEUE_CAPACITY_FULL = -5040202;
    
    /**
     * gateway_system_connection error.
     * <p>
     * gateway와 remote system간 auth server에 대한 error.
     */
    public static final int GATEWAY_GB_ID_SYSTEM_ERROR = -5110201;
    
    /**
     * gateway_system_connection error.
     * <p>
     * gateway와 remote system간 발생할 수 있는 socket_connection, jsonParsingError.
     */
    public static final int GATEWAY_GB_LNC_SYSTEM_ERROR = -5100201;
    
    /**
     * gateway_system_connection error.
     * <p>
     * gateway에서 게임베이스 내부에서 사용하는 Queue의 에러 공통.
     */
    public static final int GATEWAY_REQUEST_WORKER_ERROR = -5000202;
    
    /**
     * launching_not_exist_clientid. */
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = -4040301;
    
    /**
     * launching_unregistered_app. */
    public static final int LAUNCHING_UNREGISTERED_APP = -4040302;
    
    /**
     * launching_unregistered_client. */
    public static final int LAUNCHING_UNREGISTERED_CLIENT = -4040303;
    
    /**
     * member_same_requestor.
     * <p>
     * 자신으로부터(자신을 대상으로) idp 매핑 및 Managed Membership 를 받을 수 없습니다.
     */
    public static final int MEMBER_SAME_REQUESTOR = -4000409;
    
    /**
     * lighthouse gateway connection error.
     */
    public static final int LIGHT_HOUSE_GATEWAY_CONNECTION_ERROR = -5000101;
    
    /**
     * light_house_json_parsing_error.
     * <p>
     * lighthouse gateway와 remote system간 통신시 response에 대한 json parsing error. 
     */
    public static final int LIGHT_HOUSE_JSON_PARSING_ERROR = -4150101;
    
    /**
     * lighthouse_not_authenticated.
     * <p>
     * HTTP 인증 토큰이 없음.
     */
    public static final int LIGHT_HOUSE_NOT_AUTHENTICATED = -4010101;
    
    /**
     * lighthouse_no_such_request_api.
     * <p>
     * 요청한 API가 없음.
     */
    public static final int LIGHT_HOUSE_NO_SUCH_REQUEST_API = -4040101;

}
