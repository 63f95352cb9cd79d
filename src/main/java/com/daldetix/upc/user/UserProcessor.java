package com.daldetix.upc.user;

import com.daldetix.commons.util.Criptografia;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.parser.bean.SimpleValue;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.RedirectResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.bean.Carrier;
import com.daldetix.upc.bean.User;
import com.daldetix.upc.configuration.CarrierManager;
import com.daldetix.upc.integration.IntegrationMessages;
import com.daldetix.upc.integration.sbs.BillingSystemAPI;
import com.daldetix.upc.integration.sbs.to.ProfileResponse;
import com.daldetix.upc.integration.sbs.to.Subscription;
import com.daldetix.upc.log.AccessPortalLogger;
import com.daldetix.upc.message.MessageProcessor;
import com.daldetix.upc.util.WebUtil;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Identifies the subscriber on each request. It records access origin, campaign and landing page
 * in the session, resolves the phone and carrier, and keeps the resulting User in the session.
 */
public class UserProcessor extends Processor {

	/**
	 * Codes in this list add one digit to the expected phone length when the id parameter is
	 * decoded.
	 */
	private static final List<String> dddWithNinthDigit = Arrays.asList(new String[] { "11" });
	
	/**
	 * Constante que representa o parametro de identificacao do servidor da aplicacao
	 * 
	 * O parametro contem informacoes de identificacao inseridas pela aplicacao para
	 * identificacao do assinante. Os dados sao enviados criptografados: o telefone do
	 * assinante, opcionalmente seguido de um digito referente a operadora.
	 * */
	public static final String IDENTIFICATION_PARAMETER = "i";

	/** Constante que representa o atributo do <b>bean de usuario</b> */
	public static final String USER_BEAN_ATTRIBUTE = "user_bean";

	/** Constante que representa o atributo do <b>id do usuario</b> */
	public static final String IDENTIFIER_USER_ATTRIBUTE = "id_user";

	/** Attribute name constant for TIM number */
	public static final String TIM_PHONE_ATTRIBUTE = "tim_phone";

	/** Attribute name constant for VIVO number */
	public static final String VIVO_PHONE_ATTRIBUTE = "vivo_phone";

	/** Constante que representa o atributo do <b>telefone</b> do redirecionamento do uP */
	public static final String PHONE_ATTRIBUTE = "phone_redirect";

	/** Attribute name constant for cookie phone */
	public static final String PHONE_COOKIE_ATTRIBUTE = "phoneCookie";

	/** Constante que representa o atributo do <b>carrier name</b> do redirecionamento do uP */
	public static final String CARRIER_NAME_ATTRIBUTE = "carrier_name";

	/** Constante que representa o atributo do <b>redirect</b> do uP que contem dados de redirecionamento */
	public static final String REDIRECT_ATTRIBUTE = "redirect";

	/** Constante que representa a operadora TIM */
	public static final Long TIM_CARRIER = Long.valueOf(5);

	/** Constante que representa a operadora VIVO */
	public static final Long VIVO_CARRIER = Long.valueOf(1);

	/** Constante que representa o parametro/atributo que indica a origem do acesso na sessao do usuario */
	public static final String ORIGIN_SESSION_ATTRIBUTE = "origin";

	/** Constante que representa o parametro que indica a origem do acesso */
	private static final String ORIGIN_PARAMETER = "o";
	
	/** Constante que representa o parametro que indica o id da campanha do acesso */
	private static final String CAMPAIGN_ATTRIBUTE = "cmp";

	/** Constante que representa o parametro que indica o id da landing page indicados na url */
	private static final String IDENTIFY_ATTRIBUTE = "idf";
	
	/**
	 * Construtor padrao
	 */
	public UserProcessor() {
		super();
	}

	@Override
	public void initiate(Item item) {

	}

	/***
	 * Metodo que efetua a identificacao da operadora pertencente ao assinante
	 * 
	 * @param aRemoteAddress o ip do assinante identificado que sera utilizado para identificacao da operadora
	 * @param aApplication a aplicacao a qual o assinante pertence
	 * @return a operadora identificada para o assinante.
	 * @throws Exception
	 */
	public static Carrier getUserCarrier(final String aRemoteAddress, final Application aApplication) throws Exception {
		return getUserCarrier(aRemoteAddress, null, aApplication);
	}

	public static Carrier getUserCarrier(final String aRemoteAddress, final String aPhoneNumber, final Application aApplication)
			throws Exception {
		CarrierManager carrierManager = CarrierManager.getInstance();

		// Looks up by remote address and phone first. The application's default carrier is used
		// only when that finds nothing.
		Carrier carrier = CarrierManager.getInstance().getCarrier(aRemoteAddress, aPhoneNumber);

		// Se a operadora for null, procura pela operadora default da aplicacao
		if (carrier == null && aApplication.getUserDefaultCarrierId() != null) {
			Long carrierId = aApplication.getUserDefaultCarrierId();
			carrier = carrierManager.getCarrierById(carrierId);
		}

		if (carrier == null) {
			Logger.log("ultramobPortalCore.general", new Object[] { "Carrier not found." });
		}

		return carrier;
	}

	/**
	 * Identifica a origem de acesso e coloca na sessao do usuario
	 * @param aRequest Requisicao recebida
	 */
	public void identifyOrigin(final HttpServletRequest aRequest) {
		HttpSession session = aRequest.getSession();
		String origin = null;

		// A non-empty parameter overrides the session value. An empty or missing parameter keeps
		// the previous session value, and an empty value is never stored.
		if (aRequest.getParameter(ORIGIN_PARAMETER) != null) {
			origin = aRequest.getParameter(ORIGIN_PARAMETER);
		}

		if ((origin == null || "".equals(origin)) && session.getAttribute(ORIGIN_SESSION_ATTRIBUTE) != null) {
			origin = (String) session.getAttribute(ORIGIN_SESSION_ATTRIBUTE);
		}

		if (origin != null && !"".equals(origin)) {
			session.setAttribute(ORIGIN_SESSION_ATTRIBUTE, origin);
		}
	}
	
	/**
	 * Identifica o id da campanha que a aplicacao foi acessada
	 * @param aRequest Requisicao recebida
	 */
	public void identifyCampaign(final HttpServletRequest aRequest) {
		HttpSession session = aRequest.getSession();
		String campaign = null;

		// The same key names both the request parameter and the session attribute.
		if (aRequest.getParameter(CAMPAIGN_ATTRIBUTE) != null) {
			campaign = aRequest.getParameter(CAMPAIGN_ATTRIBUTE);
		}

		if ((campaign == null || "".equals(campaign)) && session.getAttribute(CAMPAIGN_ATTRIBUTE) != null) {
			campaign = (String) session.getAttribute(CAMPAIGN_ATTRIBUTE);
		}

		if (campaign != null && !"".equals(campaign)) {
			session.setAttribute(CAMPAIGN_ATTRIBUTE, campaign);
		}
	}
	
	/**
	 * Identifica o id da landing page que a aplicacao foi acessada
	 * @param aRequest Requisicao recebida
	 */
	public void identifyLp(final HttpServletRequest aRequest) {
		HttpSession session = aRequest.getSession();
		String identifier = null;

		if (aRequest.getParameter(IDENTIFY_ATTRIBUTE) != null) {
			identifier = aRequest.getParameter(IDENTIFY_ATTRIBUTE);
		}

		if ((identifier == null || "".equals(identifier)) && session.getAttribute(IDENTIFY_ATTRIBUTE) != null) {
			identifier = (String) session.getAttribute(IDENTIFY_ATTRIBUTE);
		}

		if (identifier != null && !"".equals(identifier)) {
			session.setAttribute(IDENTIFY_ATTRIBUTE, identifier);
		}
	}

	@Override
	public ProcessorResult process(final HttpServletRequest aRequest, final HttpServletResponse aResponse) {

		HttpSession session = aRequest.getSession();
		User user = null;
		String phoneNumber = null;
		Carrier carrier = null;

		try {
			
			// Identifica a origem do acesso
			identifyOrigin(aRequest);
			
			// Identifica a campanha do acesso
			identifyCampaign(aRequest);
			
			// Identifica a landing page do acesso
			identifyLp(aRequest);
			
			Application application = WebUtil.getApplication(aRequest);
			if (application == null) {
				Logger.log("ultramobPortalCore.general",
						new Object[] { aRequest.getAttribute("url"), "Application or application identifier not found" });
			}

			phoneNumber = (String) aRequest.getAttribute("user");
			// Telefone por parametro ou cookie so e aceito de um gateway WAP de operadora
			boolean wapGateway = false;
			// Every carrier is checked, and the OR keeps the flag true once any gateway matches
			// the remote address.
			for (Carrier wapCarrier : CarrierManager.getInstance().getCarriersMap().values()) {
				wapGateway = wapGateway || wapCarrier.containsWapGateway(aRequest.getRemoteAddr());
			}
			// The "user" request attribute wins. The phone parameter and then the cookie are read
			// only from a WAP gateway.
			if(phoneNumber == null && wapGateway) {
				phoneNumber = aRequest.getParameter(PHONE_ATTRIBUTE);
			}
			
			if(phoneNumber == null && wapGateway) {
				Cookie mCookies[] = aRequest.getCookies(); 
				if (mCookies != null) {
					for (int i = 0; i < mCookies.length; i++) {
						if (mCookies[i].getName().equals(PHONE_COOKIE_ATTRIBUTE)) {
							phoneNumber = mCookies[i].getValue();
							break;
						}
					}
				}
			}

			// Verifica se ja foi feito o processamento do usuario para a sessao atual
			user = (User) session.getAttribute(USER_BEAN_ATTRIBUTE);

			// Verifica se o valor identificado para o numero de telefone de sessao pertence a mesma aplicacao
			if (user != null && user.getApplicationId() != null && application != null && !user.getApplicationId().equals(application.getId())) {
				// A session bean from another application is dropped, so identification restarts
				// with a new User.
				user = null;
			}

			// Parametro de identificacao enviado pela aplicacao
			String id = aRequest
					.getParameter(IDENTIFICATION_PARAMETER);


			// Reprocesses when any of these hold: there is no bean, an id arrives for a bean
			// without a phone, a phone is found for a bean without one, the found phone differs
			// from the stored one, or the bean has no carrier. Because && binds tighter than ||,
			// the user == null test comes first and guards the later getPhoneNumber calls.
			if (user == null || (StringUtils.isNotBlank(id) && StringUtils.isBlank(user.getPhoneNumber())) || StringUtils.isBlank(user.getPhoneNumber()) && StringUtils.isNotBlank(phoneNumber)
					|| StringUtils.isNotBlank(user.getPhoneNumber()) && StringUtils.isNotBlank(phoneNumber) && !user.getPhoneNumber().equals(phoneNumber) || user != null && user.getCarrier() == null) {


				if (user == null) {
					user = new User();
				}

				String userAgent = (String) aRequest.getAttribute("userAgent");
				user.setUserAgent(userAgent);

				if (application != null) {
					user.setApplicationId(application.getId());
				}

				// Verifica se o carrier (operadora) nao foi identificado e se o parametro
				// de identificacao nao veio na requisicao atual
				if (user.getCarrier() == null && id == null) {

					// Verifica se o carrier foi passado como parametro na request
					String carrierName = aRequest.getParameter(CARRIER_NAME_ATTRIBUTE);
					if (StringUtils.isNotBlank(carrierName)) {
						CarrierManager carrierManager = CarrierManager.getInstance();
						carrier = carrierManager.getCarrierByName(carrierName);
					} else {
						carrier = getUserCarrier(aRequest.getRemoteAddr(), phoneNumber, application);
					}

					if (carrier != null) {
						user.setCarrier(carrier);
					}

					// Identificando TIM
					CarrierManager carrierManager = CarrierManager.getInstance();
					Carrier otherCarrier = carrierManager.getCarrierById(TIM_CARRIER);

					// Asks the carrier's gateway for the phone only when none was found, the
					// application serves that carrier, and the identified carrier is that carrier.
					// A redirect ends this request early.
					if (phoneNumber == null && application.containsCarrierId(otherCarrier.getId()) && carrier != null
							&& carrier.getId().equals(TIM_CARRIER)) {

						Attribute result = getOtherCarriersPhone(aRequest, aResponse, session, phoneNumber, otherCarrier, TIM_PHONE_ATTRIBUTE,
								"user");
						if (result != null) {
							if (result.getName().equals(REDIRECT_ATTRIBUTE)) {
								AccessPortalLogger.Log(aRequest, AccessPortalLogger.TraceLevel.ACCESS);
								return new RedirectResult(aResponse.encodeURL(
										IntegrationMessages.getTimUserRequestUrl(result.getSimpleValue())));
							} else {
								phoneNumber = result.getSimpleValue();
							}
						}
					}

					// Identificando VIVO
					otherCarrier = carrierManager.getCarrierById(VIVO_CARRIER);

					if (phoneNumber == null && application.containsCarrierId(otherCarrier.getId()) && carrier != null
							&& carrier.getId().equals(VIVO_CARRIER)) {

						Attribute result = getOtherCarriersPhone(aRequest, aResponse, session, phoneNumber, otherCarrier, VIVO_PHONE_ATTRIBUTE,
								"msisdn");
						if (result != null) {
							if (result.getName().equals(REDIRECT_ATTRIBUTE)) {
								AccessPortalLogger.Log(aRequest, AccessPortalLogger.TraceLevel.ACCESS);
								return new RedirectResult(aResponse.encodeURL(
										IntegrationMessages.getVivoUserRequestUrl(result.getSimpleValue())));
							} else {
								// A literal "null" returned by this carrier is treated as no
								// phone.
								phoneNumber = result.getSimpleValue().equals("null") ? null : result.getSimpleValue();
							}
						}
					}

				}

				// Atualiza os dados no bean user de acordo com os dados coletados anteriormente
				user.setPhoneNumber(phoneNumber);
				if (StringUtils.isNotBlank(id)) {
					Logger.log("ultramobPortalCore.login", new Object[] { "[UserProcessor] Descriptografando id '" + id + "'" });

					// Descriptografa o parametro enviado pela aplicacao
					id = Criptografia.descriptografarNumerosMinusculos(id.trim());

					Logger.log("ultramobPortalCore.login",
							new Object[] { "[UserProcessor] Id descriptografado  '" + id + "'" });

					// Se o tamanho coincide com o de um telefone, o id nao traz o digito da operadora
					if (StringUtils.isNotBlank(id)) {
						int lengthPhone = 10;

						if (dddWithNinthDigit.contains(id.substring(2, 4))) {
							lengthPhone++;
						}

						// If the two characters at index 2-3 are listed in dddWithNinthDigit, the
						// expected length is 11, otherwise 10. An id of that length, or two
						// longer, is taken whole as the phone and its carrier is looked up. Any
						// other length is split: for example, a 12-character id with "11" at index
						// 2-3 gives an 11-character phone plus a final carrier digit.
						if (id.length() == lengthPhone || id.length() == lengthPhone + 2) {
							String idPhone = id;

							if (user.getPhoneNumber() == null) {
								user.setPhoneNumber(idPhone);
								phoneNumber = idPhone;
							}

							carrier = getUserCarrier(aRequest.getRemoteAddr(), phoneNumber, application);
							if (carrier != null) {
								user.setCarrier(carrier);
							}
						} else {
							String idPhone = id.substring(0, id.length() - 1);

							if (user.getPhoneNumber() == null) {
								user.setPhoneNumber(idPhone);
								phoneNumber = idPhone;
							}

							String idCarrier = id.substring(id.length() - 1);
							if (idCarrier != null && user.getCarrier() == null) {
								// A non-numeric final character makes Long.valueOf throw. The
								// catch below then logs it, and the user bean is not stored for
								// this request.
								user.setCarrier(CarrierManager.getInstance().getCarrierById(Long.valueOf(idCarrier)));
							}
						}
					}
				}

				// Caso nao seja possivel identificar a operadora do assinante e nao estiver
				// enviando mensagem
				if (user.getCarrier() == null && !MessageProcessor.sendingMessage(aRequest)) {

					AccessPortalLogger.Log(aRequest, AccessPortalLogger.TraceLevel.ACCESS);
					return new SuccessResult();
				}

				// The billing profile is queried only for the two automatic or renewal store
				// types.
				if (user.getCarrier() != null && user.getPhoneNumber() != null && (application.getTypeId() == Application.LOJA_ASSINATURA_AUTOMATICA
						|| application.getTypeId() == Application.LOJA_ASSINATURA_RENOVACAO)) {

					ProfileResponse profile = null;

					if (phoneNumber != null && !"".equals(phoneNumber)) {
						profile = BillingSystemAPI.profile(phoneNumber, String.valueOf(application.getId()),
								String.valueOf(user.getCarrier().getId()), null, null);

						// Any subscription in the profile marks the user as a subscriber.
						if (profile.getSubscriptions() != null && profile.getSubscriptions().size() > 0) {
							user.setSubscriber(true);
						} else {
							user.setSubscriber(false);
						}

						if (user.getSubscriber()) {
							Subscription subscription = null;
							// Without a break, the last subscription with no reference id is the
							// one used.
							for (Subscription subscriptionTemp : profile.getSubscriptions()) {
								if (subscriptionTemp.getReferenceId() == null) {
									subscription = subscriptionTemp;
								}
							}

							user.setCredits(subscription.getTotalCredit());

							user.setOrigin(subscription.getOrigin());

							user.setSubscriptionDate(subscription.getActivedDate());
						}
					} else {
						user.setCredits(0L);
						user.setSubscriber(false);
					}
				}

			}

			// Verifica se a variavel do telefone foi identificado
			if (phoneNumber != null && !"".equalsIgnoreCase(phoneNumber)) {
				if (user.getCarrier() != null) {
					Logger.log("ultramobPortalCore.general", new Object[] { phoneNumber, "Telefone identificado" });

					// Builds the same shape the id parameter is decoded into, phone followed by
					// carrier id. For example, "11987654321" with carrier 5 becomes "119876543215"
					// before encryption.
					String identifier = phoneNumber + "" + user.getCarrier().getId();
					identifier = Criptografia.criptografarNumerosMinusculos(identifier);
					session.setAttribute(IDENTIFIER_USER_ATTRIBUTE, identifier);
				}
			}
			// Stored even when no reprocessing happened, keeping the session bean current.
			session.setAttribute(USER_BEAN_ATTRIBUTE, user);
		} catch (Exception e) {
			// Any failure is only logged, and the request still succeeds, but without the session
			// bean update.
			Logger.log("ultramobPortalCore.general", new Object[] {
					"Error in user processor for phone number " + phoneNumber + " - Message : " + e.getMessage() });
		}

		AccessPortalLogger.Log(aRequest, AccessPortalLogger.TraceLevel.ACCESS);

		return new SuccessResult();
	}

	private Attribute getOtherCarriersPhone(final HttpServletRequest aRequest, final HttpServletResponse aResponse,
			final HttpSession aSession, String aPhoneNumber, final Carrier aOtherCarrier, final String aCarrierAttribute, final String aReturnParameter) {

		// Acts only for a request arriving through this carrier's WAP gateway when no phone is
		// known yet. Otherwise it returns the phone unchanged under PHONE_ATTRIBUTE, so it never
		// returns null.
		if (aPhoneNumber == null && aOtherCarrier != null && aOtherCarrier.containsWapGateway(aRequest.getRemoteAddr())) {

			aPhoneNumber = (String) aSession.getAttribute(aCarrierAttribute);

			if (aPhoneNumber == null) {

				String number = aRequest.getParameter(aReturnParameter);

				// No redirect is issued while a message is being handled, so the phone stays null
				// here.
				if (aRequest.getAttribute("message_text") == null) {
					if (number == null) {
						String url = (String) aRequest.getAttribute("url");

						if (aRequest.getQueryString() != null && !"".equals(aRequest.getQueryString())) {
							String uri = aRequest.getRequestURI();

							// Rebuilds the current address so the carrier can send the user back.
							// For example, "/app" with "a=1" becomes "/app/?a=1". Without a query
							// string it falls back to the "url" request attribute, or an empty
							// string.
							if (uri.endsWith("/")) {
								url = uri + "?" + aRequest.getQueryString();
							} else {
								url = uri + "/?" + aRequest.getQueryString();
							}
						}

						return new Attribute(REDIRECT_ATTRIBUTE, new SimpleValue(url == null ? "" : url));
					} else {
						aPhoneNumber = number;
						// Caches the number under the carrier's attribute, so later requests read
						// it from the session instead of redirecting again.
						aSession.setAttribute(aCarrierAttribute, aPhoneNumber);
					}
				}
			}
		}

		return new Attribute(PHONE_ATTRIBUTE, aPhoneNumber);
	}

	@Override
	public void terminate() {

	}

}
