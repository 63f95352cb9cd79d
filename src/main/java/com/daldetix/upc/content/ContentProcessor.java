/*
 * Serves one purchasable content item per servlet request: it resolves the user, application and
 * channel element, downloads the content into memory over an HTTP connection that follows
 * redirects by hand, then decides on billing before streaming the bytes or showing a message. A
 * billing cache, set up in initiate with a timeout read from configuration, lets the same phone,
 * carrier, application and content reference be delivered again without a new charge. Alert
 * elements are not downloaded up front; they are subscribed to, then confirmed by a later request
 * to the same URL. The static URL fields are shared by all instances and rewritten by each
 * initiate call.
 */
package com.daldetix.upc.content;

import com.daldetix.billing.clientinterface.BillingRequest;
import com.daldetix.billing.clientinterface.OriginatingInterface;
import com.daldetix.commons.bean.UserSession;
import com.daldetix.commons.util.DaldetixSession;
import com.daldetix.commons.util.Criptografia;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.FileResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.RedirectResult;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.property.SimpleProperty;
import com.daldetix.portal.tree.Tree;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.bean.BillingRegistry;
import com.daldetix.upc.bean.User;
import com.daldetix.upc.configuration.SystemMessages;
import com.daldetix.upc.exception.ApplicationNotFoundException;
import com.daldetix.upc.exception.ChannelElementNotFoundException;
import com.daldetix.upc.exception.UserNotFoundException;
import com.daldetix.upc.integration.IntegrationMessages;
import com.daldetix.upc.integration.sbs.BillingSystemAPI;
import com.daldetix.upc.integration.sbs.to.ProfileResponse;
import com.daldetix.upc.integration.sbs.to.SubscribeResponse;
import com.daldetix.upc.integration.sbs.to.Subscription;
import com.daldetix.upc.log.AccessPortalLogger;
import com.daldetix.upc.log.AccessPortalLogger.TraceLevel;
import com.daldetix.upc.log.DatabaseContentRegister;
import com.daldetix.upc.message.MessageProcessor;
import com.daldetix.upc.util.PortalUtil;
import com.daldetix.upc.util.WebUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Processor for content delivery; initiate configures the billing cache that process later
 * consults through checkBillingCache and addBilling.
 */
public class ContentProcessor extends Processor {

	//nome do parametro que identifica o conteudo
	public static final String CONTENT_PARAMETER = "content";
	/**
	 * When this request parameter is present on an alert element, cancelAlertHandler cancels the
	 * alert instead of letting process subscribe it.
	 */
	public static final String CANCEL_PARAMETER = "cancel";
	/**
	 * Item attribute names read once by initiate.
	 */
	public static final String BILLING_TIMEOUT_ATTRIBUTE = "billing_timeout";
	public static final String CREATE_COUPON_SKYNET_ATTRIBUTE = "create_coupon_skynet";
	public static final String URL_TELCEL_ATTRIBUTE = "url_telcel";
	
	/**
	 * Coupon URL template; when non-empty, #carrierName# and #phoneNumber# are replaced and the
	 * result is fetched after billing succeeds. Static, so the last initiate call sets it for
	 * every instance.
	 */
	public static String createCouponSkynet="";
	public static String urlTelcel="";

	/**
	 * Origin id passed to both subscribe calls in process.
	 */
	private static final String WAP_ORIGIN_ID = "1";
	/**
	 * Reads configuration from the item in order: coupon URL, carrier URL, then timeout. A failure
	 * at any step leaves the later fields at their previous values, and the error is only logged.
	 */
	public void initiate(Item item) {
		
		Integer billingTimeOut = null;
		try {
		createCouponSkynet = PortalUtil.getAttributeSimpleValue(item,CREATE_COUPON_SKYNET_ATTRIBUTE);
		urlTelcel = PortalUtil.getAttributeSimpleValue(item,URL_TELCEL_ATTRIBUTE);
		// Parsed last, so a non-numeric timeout still leaves both URL fields updated;
		// billingTimeOut then stays null.
		billingTimeOut = Integer.valueOf(PortalUtil.getAttributeSimpleValue(item, BILLING_TIMEOUT_ATTRIBUTE));
		} catch (NumberFormatException e) {
			
			Logger.log("ultramobPortalCore.general", new Object[]{"Invalid billing timeout. Message : " + e.getMessage()});
		}catch (Exception e) {
			Logger.log("ultramobPortalCore.general", new Object[]{"Erro getting billing timeout. Message : " + e.getMessage()});
		}
		
		
		
		// Runs even after either catch, so the cache is initialized with null when the timeout
		// could not be read.
		BillingCache.init(billingTimeOut);
	}

	/**
	 * Returns previousResult untouched when there is neither a content marker nor an action, so
	 * the result of an earlier processor passes through. With an action the billing context is
	 * restored from the per-phone session rather than rebuilt from the request. An exception
	 * anywhere ends in a download error message once content messages are loaded, otherwise in
	 * previousResult.
	 */
	public ProcessorResult process(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String downloadProcess;
		User user = null;
		ContentMessages userMessages = null;
		boolean billingOk = false;
		boolean insufficientBalance = false;
		HttpSession session = request.getSession();
		String action = request.getParameter("action");
		ProcessorResult previousResult = (ProcessorResult) request.getAttribute("processorResult");

		// Kept in the HTTP session so later requests of the same user can read it.
		if (request.getParameter("extra") != null) {
			session.setAttribute("extra", request.getParameter("extra"));
		}
		
		try {
			// The content marker is looked up as a request parameter, then a request attribute,
			// then a query string ending in "content"; for example "?x=1&content" sets
			// downloadProcess to "content".
			downloadProcess = request.getParameter(CONTENT_PARAMETER);
			if (downloadProcess == null)
				downloadProcess = (String) request.getAttribute(CONTENT_PARAMETER);
			if (downloadProcess == null && request.getQueryString() != null && request.getQueryString().endsWith(CONTENT_PARAMETER))
				downloadProcess = CONTENT_PARAMETER;
			if (downloadProcess == null && action == null) {
				return previousResult;
			}
			Application application = null;
			ChannelElement channelElement = null;
			BillingRequest billingRequest = new BillingRequest();
			Long value = 0L;

			// Throws when the session has no user bean; the outer catch then returns
			// previousResult because userMessages is still null.
			user = getUser(request);
			String chargeUnit = "";
			String phoneNumber = user.getPhoneNumber();

			// Without a phone number no billing key or session lookup is possible, so the user
			// gets a configuration error.
			if (phoneNumber == null || "".equals(phoneNumber)) {
				SystemMessages systemMessages = new SystemMessages();
				return sendMessage(request, response, systemMessages.getUserNotIdentified(), systemMessages.getConfigurationError());
			}

			// Returning user: billingRequest, application and channelElement come from the session
			// stored under the phone number, so that session must already hold them.
			if (action != null) {
				/*
				 * Retorno do usuário
				 */
				UserSession userSession = DaldetixSession.getSession(phoneNumber);
				billingRequest = (BillingRequest) userSession.getAttribute("billingRequest");
				application = (Application) userSession.getAttribute("application");
				channelElement = (ChannelElement) userSession.getAttribute("channelElement");
				chargeUnit = (((SimpleProperty) channelElement.getProperty("chargeUnit")).getValue());

			} else {
				application = getApplication(request);
				channelElement = getChannelElement(request);
				chargeUnit = (((SimpleProperty) channelElement.getProperty("chargeUnit")).getValue());
				// First visit: the billing request is built from the user, the element and its
				// charge unit.
				billingRequest = getBillingRequest(session, user, channelElement, chargeUnit);
			}

			try {
				// The prize property gives the price; if it is absent or not numeric, the catch
				// falls back to a fixed table keyed by chargeUnit, and unknown names leave value
				// at 0.
				value = Long.valueOf(chargeUnit = (((SimpleProperty) channelElement.getProperty("prize")).getValue()));
			} catch (Exception exc) {

				Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Problema ao buscar pre\ufffdo do conte\ufffddo. Buscando na classe"});

				if (chargeUnit != null) {
					value = 0L;
					if (chargeUnit.equals("DOWNLOAD_JOGOS_1"))
						value = 10L;
					else if (chargeUnit.equals("DOWNLOAD_TRUETONES"))
						value = 10L;
					else if (chargeUnit.equals("DOWNLOAD_PAPEL_PAREDE"))
						value = 2L;
					else if (chargeUnit.equals("DOWNLOAD_VIDEOS"))
						value = 5L;

				}

			}

			// Built from the application's message set; from here the final catch can answer with
			// a download error instead of previousResult.
			userMessages = new ContentMessages(application.getContentMessages());

			/*
			 * Controle de consumo de conteúdo pelo user agent
			 */

			String userAgent = (String) request.getAttribute("userAgent");

			// Elements whose resourceType equals the Alertas content type name, ignoring case,
			// skip the download and go through subscription confirmation.
			boolean alerta = channelElement.getProperty("resourceType").getSimpleValue().equalsIgnoreCase(ChannelLoaderProcess.ContentType.Alertas.name());
			String resourceId = channelElement.getProperty("id").getSimpleValue();
			// The download URL is derived from the element id and is reused for the alert
			// confirmation request.
			String url = IntegrationMessages.getDownloadURL(resourceId);

			/*
			 * Valida o parâmetro action criptografado
			 */
			if (action != null && !action.equals("")) {
				// The decrypted action must have the form OK|number, where the number and the
				// user's phone contain one another; for example "OK|12345" with phone "0012345"
				// passes through the second indexOf check.
				action = Criptografia.descriptografarAleatorio(action);
				String[] par = action.split("\\|");
				if (!"OK".equalsIgnoreCase(par[0]) || par[1] == null || (par[1].indexOf(user.getPhoneNumber()) < 0 && user.getPhoneNumber().indexOf(par[1]) < 0)) {
					return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(), userMessages.getDownloadError());
				}
			}

			/*
			 * Fluxo regular
			 */
			OutputStream out = response.getOutputStream();
			// The whole content is buffered in memory so Content-Length can be set from its size
			// before any byte is written.
			ByteArrayOutputStream file = new ByteArrayOutputStream();

			if (!alerta) {
				HttpURLConnection urlConnection = null;
				try {

					long time = System.currentTimeMillis();
					// Returns a connection already past any 3xx redirects, so the status read next
					// is final.
					urlConnection = getConnection(url, user);
					AccessPortalLogger.Log(request, TraceLevel.DOWNLOAD_ATTEMPTY);
					int code = urlConnection.getResponseCode();

					// Any status other than 200 is logged, recorded in the database and answered
					// with a download error, before any billing.
					if (code != 200) {
						AccessPortalLogger.Log(request, TraceLevel.DOWNLOAD_ERROR, "Caching content fail: CODE: " + code + " URL: " + url);

						Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Caching content fail. Requested by user : " + user.getPhoneNumber()
								+ " on application : " + user.getApplicationId() + " carrier " + user.getCarrier().getName() + " credits " + user.getCredits() + " has subscription "
								+ user.getSubscriber() + ". code : " + code + " url: " + url});

						// insereRegistrosPadrao fills request data that obterMapFromRequest then
						// reads, so these two calls must stay in this order.
						DatabaseContentRegister.insereRegistrosPadrao(request, phoneNumber, userAgent, user.getCarrier().getId(), user.getApplicationId(), chargeUnit, null,
								url, "Response code: " + urlConnection.getResponseCode());
						DatabaseContentRegister.getInstance().register(DatabaseContentRegister.obterMapFromRequest(request));

						return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(), userMessages.getDownloadError());
					}

					//ESPECIFICO IPHONE VIDEOS
					String elementType = ((SimpleProperty) channelElement.getProperty("resourceType")).getValue();

					// Special case for application id 37, an iPhone user agent and video elements:
					// the response body holds a relative file path, and the user is redirected to
					// it on the content server instead of receiving streamed bytes.
					if (user.getApplicationId() != null && user.getApplicationId().toString().equals("37") && user.getUserAgent().toLowerCase().contains("iphone") && elementType != null
							&& elementType.toLowerCase().equals("videos")) {
						/*
						 * Tratamento para conteúdo especifico em APP especifica, com um usuario Iphone
						 * 
						 * Obtenção da URL em texto plano
						 */
						Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Entrega iphone"});

						InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
						BufferedReader in = new BufferedReader(isr);
						/*
						 * Leitura do conteúdo
						 */
						String filePath = in.readLine();
						in.close();
						/*
						 * Obtenção da URL do servidor o qual é armazenado os conteúdos temporários
						 */
						String urlContentServer = "http://content-server.example:8888/resources/";
						String iphonePath = urlContentServer + filePath;
						/*
						 * Log da String que está sendo montada par fazer download
						 */
						Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Entrega iphone: " + iphonePath});
						/*
						 * Debita o valor do conteúdo do usuário
						 */
						try {
							// Debits directly through the billing API with a negated amount; a
							// price of 10 is sent as -10.
							BillingSystemAPI.billContent(user.getPhoneNumber(), user.getCarrier().getId().toString(), application.getId(), 1L, (value * -1L));
							/*
							 * Seta o novo credito do usuário
							 */
							user.setCredits(user.getCredits() - value);

						} catch (Exception e) {
							Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Problema ao realizar debito ao usu\ufffdrio. Exception: " + e});
						}
						/*
						 * Redirecionamento para interface do conteúdo
						 */
						Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Phone: " + user.getPhoneNumber() + " UserAgent: " + user.getUserAgent()});
						// Returns before the billing cache check and before anything is added to
						// the cache.
						return new RedirectResult(iphonePath);
					}

					/*
					 * FIM - Tratamento para conteúdo especifico em APP especifica, com um usuario Iphone
					 */

					Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Cache started in : " + (System.currentTimeMillis() - time) + "ms"});
					// Timer restarted so the next log entry measures only the body read.
					time = System.currentTimeMillis();

					InputStream in = urlConnection.getInputStream();
					// Reads in 5 KB chunks until read returns -1, appending each chunk to the
					// in-memory buffer.
					byte[] buff = new byte[5 * 1024];
					int b = 0;
					while ((b = in.read(buff)) != -1) {
						file.write(buff, 0, b);
					}

					in.close();

					// Content type and disposition are copied from the source response; the length
					// comes from the buffered byte count.
					response.setContentType(urlConnection.getContentType());
					response.setHeader("Content-Disposition", urlConnection.getHeaderField("Content-Disposition"));
					response.setHeader("Content-Length", String.valueOf(file.size()));
					urlConnection.disconnect();
					Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Cache created in : " + (System.currentTimeMillis() - time) + "ms"});

					// A tree node marked free_of_charge delivers the buffered content at once,
					// skipping the billing cache, subscription and database register.
					Tree node = (Tree) request.getAttribute("node");
					if (node != null) {

						Property freeOfChargeProperty = node.getProperty("free_of_charge");
						if (freeOfChargeProperty != null && "true".equalsIgnoreCase(freeOfChargeProperty.getSimpleValue())) {
							Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Free of charge : " + user.getPhoneNumber() + " on application : " + user.getApplicationId()
									+ " carrier " + user.getCarrier().getName() + " credits " + user.getCredits() + " has subscription " + user.getSubscriber() + ". code : " + code});
							return redirectToContent(request, response, out, url, alerta, userMessages, user, file, billingRequest.getReferenceId());
						}
					}

				} catch (Exception e) {
					AccessPortalLogger.Log(request, TraceLevel.DOWNLOAD_ERROR, "Caching content fail: MESSAGE: " + e.getMessage() + " URL: " + url);

					Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Caching content fail. Requested by user : " + user.getPhoneNumber() + " on application : "
							+ user.getApplicationId() + " carrier " + user.getCarrier().getName() + " credits " + user.getCredits() + " has subscription " + user.getSubscriber() + ". Message : "
							+ e.getMessage()});

					return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(), userMessages.getDownloadError());
				} finally {
					// Disconnects on every exit from the block, including the early returns above.
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			}

			/*
			 * REGRA DE COBRANÇA: se já existe no cache de cobrança um registro para o mesmo conteúdo e o mesmo celular, o conteúdo não é cobrado novamente.
			 */

			String billingKey = billingRequest.getPhone() + billingRequest.getCarrierId() + application.getId() + billingRequest.getReferenceId();

			BillingRegistry billingRegistry = new BillingRegistry(billingKey, userAgent, phoneNumber);

			// Cache hit: a non-alert item is delivered again without any charge, while an alert is
			// refused with a resubscription error.
			if (checkBillingCache(billingRegistry)) {

				Logger.log("ultramobPortalCore.billing_switch_logger", new Object[]{new Date().toString(), billingRegistry.getContentUrl(), billingRegistry.getPhone(),
						new Date(billingRegistry.getTime()).toString(), billingRegistry.getUserAgent(), billingRequest.getPhone(), billingRequest.getExtraInfo(),
						String.valueOf(billingRequest.getReferenceId()), billingRequest.getOriginatingInterface() == null ? "WAP" : billingRequest.getOriginatingInterface().name(),
						String.valueOf(billingRequest.getPreverifiedCredit()), billingRequest.getChargeUnitName(), billingRequest.getPartner(), String.valueOf(billingRequest.getApplicationId()),
						String.valueOf(billingRequest.getCarrierId())});

				if (!alerta) {
					Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor]  : redirectToContent 1 "});
					return redirectToContent(request, response, out, url, alerta, userMessages, user, file, billingRequest.getReferenceId());
				} else {
					return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(),
							userMessages.getReSubscriptionError());
				}
			}
			
			ProcessorResult result;
			
			// A non-null result means a cancellation was handled or failed, and it ends the
			// request before any subscription.
			if ((result = cancelAlertHandler(request, response, application, user, userMessages, alerta,
					chargeUnit)) != null)
				return result;

			// Alerts, and users of the one carrier matched here by name, are charged through
			// subscribe; a billing error marks the balance as insufficient.
			if (alerta || user.getCarrier().getName().equalsIgnoreCase("telcel")) {
				SubscribeResponse subscribeResponse = BillingSystemAPI.subscribe(user.getPhoneNumber(), String.valueOf(application.getId()), String.valueOf(user.getCarrier().getId()),
						null, null, channelElement.getProperty("id").getSimpleValue(), null, null, WAP_ORIGIN_ID, null);

				if (subscribeResponse.isBillingError()) {
					insufficientBalance = true;
				} else {
					billingOk = true;
				}
			} else {
				// For other carriers a non-alert item is treated as billed without calling the
				// billing system.
				billingOk = true;
			}

			// For these two subscription store types the profile is queried, and the subscriber
			// flag and credit are taken from the billing system.
			if (application.getTypeId() == Application.LOJA_ASSINATURA_AUTOMATICA || application.getTypeId() == Application.LOJA_ASSINATURA_RENOVACAO) {
				ProfileResponse profile = BillingSystemAPI.profile(phoneNumber, String.valueOf(application.getId()), String.valueOf(user.getCarrier().getId()), null, null);

				// SE USUARIO TEM ASSINATURA CAPTURA O CREDITO DE ASSINATURA E SOBREPOE AO QUE TEM ATUALMENTE
				if (profile.getSubscriptions() != null && profile.getSubscriptions().size() > 0) {
					Subscription subscription = null;
					// The loop keeps the last subscription with a null reference id, so with
					// several matches the later one wins.
					for (Subscription subscriptionTemp : profile.getSubscriptions()) {
						if (subscriptionTemp.getReferenceId() == null) {
							subscription = subscriptionTemp;
						}
					}
					user.setSubscriber(true);
					user.setCredits(subscription.getTotalCredit());
				}
			}

			// Assina o usuario que ainda nao e assinante
			if (!user.getSubscriber()) {
				BillingSystemAPI.subscribe(user.getPhoneNumber(), String.valueOf(application.getId()), String.valueOf(user.getCarrier().getId()), null, null, null, null, null, WAP_ORIGIN_ID, null);
			}
			//Lancamento dos dados de acesso no Log do Sistema de Aquisicao.
			DatabaseContentRegister.insereRegistrosPadrao(request, phoneNumber, userAgent, user.getCarrier().getId(), user.getApplicationId(), chargeUnit, null, url, null);
			// Access is recorded before the billing outcome is acted on, so every path from here
			// onwards is logged.
			DatabaseContentRegister.getInstance().register(DatabaseContentRegister.obterMapFromRequest(request));

			if (billingOk) {
				
				// Chama a URL de criacao de cupom, passando a operadora e o telefone do usuario
				if (createCouponSkynet!=null && !"".equals(createCouponSkynet)){
					// For example a template with #carrierName# and #phoneNumber# receives the
					// carrier name and the user's phone before the GET.
					WebUtil.doGet((createCouponSkynet.replace("#carrierName#", user.getCarrier().getName())).replace("#phoneNumber#", user.getPhoneNumber()));
				}
			
				// Added only after billing succeeds, so a refused charge does not create a free
				// repeat download.
				BillingCache.getInstance().addBilling(billingRegistry);
				Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor]  : redirectToContent 2 "});
				return redirectToContent(request, response, out, url, alerta, userMessages, user, file, billingRequest.getReferenceId());
			}

			if (insufficientBalance) {
				return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(), userMessages.getOutOfMoney());
			}

			// Reached when neither billingOk nor insufficientBalance was set.
			return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(), userMessages.getDownloadError());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Billing Error on : " + request.getAttribute("url") + e.getMessage()});
		}

		if (userMessages != null) {
			return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(), userMessages.getDownloadError());
		}

		return previousResult;
	}

	/**
	 * Send a feedback message to the user
	 * 
	 * @param request
	 * @param response
	 * @param messageTitle
	 * @param messageBody
	 * @return
	 * @throws java.io.IOException
	 */
	private ProcessorResult sendMessage(HttpServletRequest request, HttpServletResponse response, String messageTitle, String messageBody) throws IOException {
		// MessageProcessor reads these two request attributes to build the page, so they must be
		// set before it runs.
		request.setAttribute("message_title", messageTitle);
		request.setAttribute("message_text", messageBody);
		return (new MessageProcessor()).process(request, response);
	}

	/*
	 * Envia o conteudo em cache ou, no caso de alerta, confirma a requisicao e exibe a mensagem
	 */

	private ProcessorResult redirectToContent(HttpServletRequest request, HttpServletResponse response, OutputStream out, String url, boolean alerta, ContentMessages userMessages, User user,
			ByteArrayOutputStream file, String referencId) throws IOException {

		// Non-alert items stream the buffer prepared by process; alerts request the URL again and
		// treat a 200 as confirmation, without reading the body.
		try {
			if (!alerta) {

				file.writeTo(out);
				// Commits the response so the headers and buffered bytes are sent now.
				response.flushBuffer();
				AccessPortalLogger.Log(request, TraceLevel.DOWNLOAD_SUCCESS);
				return new FileResult();

			} else {

				try {
					HttpURLConnection urlConnection = getConnection(url, user);
					int code = urlConnection.getResponseCode();
					urlConnection.disconnect();
					if (code == 200) {
						// Only the text is set here, so the title is whatever the request already
						// holds.
						request.setAttribute("message_text", userMessages.getSuccess());
						AccessPortalLogger.Log(request, TraceLevel.DOWNLOAD_SUCCESS);
						return (new MessageProcessor()).process(request, response);
					}
					AccessPortalLogger.Log(request, TraceLevel.DOWNLOAD_ERROR);
					return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(), userMessages.getDownloadError());
				} catch (Exception e) {
					AccessPortalLogger.Log(request, TraceLevel.DOWNLOAD_ERROR, "Problems on send content: MESSAGE: " + e.getMessage() + " URL: " + url);
					return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(), userMessages.getDownloadError());
				}

			}

		} catch (IOException e) {
			Logger.log("ultramobPortalCore.general", new Object[]{"[ContentProcessor] Problems on send content : " + e.getMessage()});
			AccessPortalLogger.Log(request, TraceLevel.DOWNLOAD_ERROR, "Problems on send content: MESSAGE: " + e.getMessage() + " URL: " + url);
			return sendMessage(request, response, new SystemMessages().getDefaultErrorTitle(), userMessages.getDownloadError());
		}

	}

	/*
	 * Obtem a conexão efetiva com o conteúdo
	 */

	private HttpURLConnection getConnection(String url, User user) throws MalformedURLException, IOException {
		URL urlObject = new URL(url);
		HttpURLConnection urlConnection = null;
		int httpResult = -1;

		do {
			urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.setReadTimeout(15000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.addRequestProperty("msisdn", user.getPhoneNumber());
			urlConnection.addRequestProperty("user-agent", user.getUserAgent());
			urlConnection.connect();
			httpResult = urlConnection.getResponseCode();
			// Integer division groups the status codes; 302 / 100 is 3, so another hop is made.
			if (httpResult / 100 == 3) {
				urlObject = new URL(urlConnection.getHeaderField("Location"));
				urlConnection.disconnect();
			}
		} while (httpResult / 100 == 3);

		return urlConnection;
	}

	/**
	 * Se o conteúdo for um alerta e for cancelado redireciona para a tela de cancelamento
	 * 
	 * @param request
	 * @param response
	 * @param application
	 * @param user
	 * @param userMessages
	 * @param alerta
	 * @return
	 * @throws java.io.IOException
	 */
	private ProcessorResult cancelAlertHandler(HttpServletRequest request, HttpServletResponse response, Application application, User user, ContentMessages userMessages, boolean alerta,
			String chargeUnit) throws IOException {

		// Returns null unless the element is an alert and the cancel parameter is present, so
		// process goes on to subscription.
		try {

			if (alerta && request.getParameter(CANCEL_PARAMETER) != null) {
				BillingSystemAPI.cancel(user.getPhoneNumber(), String.valueOf(application.getId()), null, String.valueOf(user.getCarrier().getId()), chargeUnit);
				request.setAttribute("message_text", userMessages.getCancelSuccess());
				return (new MessageProcessor()).process(request, response);
			}
		} catch (Exception e) {
			// On a failed cancel the error title is also set, unlike the success path, which sets
			// only the text.
			request.setAttribute("message_title", new SystemMessages().getDefaultErrorTitle());
			request.setAttribute("message_text", userMessages.getDownloadError());
			return (new MessageProcessor()).process(request, response);
		}

		return null;
	}

	/*
	 * Seta os atributos do objeto de Billing
	 */
	private BillingRequest getBillingRequest(HttpSession session, User user, ChannelElement channelElement, String chargeUnit) {

		// The element id becomes the billing reference, and process uses it as part of the billing
		// cache key.
		String referenceId = ((SimpleProperty) channelElement.getProperty("id")).getValue();
		String partner = "Daldetix";
		String extraInfo = "Daldetix";
		// A session origin, when present, replaces the default extra info.
		String origin = (String) session.getAttribute("origin");
		if (origin != null)
			extraInfo = origin;

		BillingRequest billingRequest = new BillingRequest();
		billingRequest.setPhone(user.getPhoneNumber());
		billingRequest.setChargeUnitName(chargeUnit);
		// A user without a carrier yields a null carrier id instead of failing here.
		billingRequest.setCarrierId(user.getCarrier() == null ? null : user.getCarrier().getId());
		billingRequest.setOriginatingInterface(OriginatingInterface.WAP);
		billingRequest.setPreverifiedCredit(true);
		billingRequest.setPartner(partner);
		billingRequest.setReferenceId(referenceId);
		billingRequest.setExtraInfo(extraInfo);

		return billingRequest;

	}

	/**
	 * Throws when the request has no element attribute; process then falls back through its outer
	 * catch.
	 */
	private ChannelElement getChannelElement(HttpServletRequest request) throws ChannelElementNotFoundException {
		ChannelElement channelElement = (ChannelElement) request.getAttribute("element");
		if (channelElement == null) {
			throw new ChannelElementNotFoundException("Channel element not found");
		}
		return channelElement;
	}

	/**
	 * Reads the user bean stored in the HTTP session.
	 */
	private User getUser(HttpServletRequest request) throws UserNotFoundException {
		User user = (User) request.getSession().getAttribute("user_bean");
		if (user == null) {
			throw new UserNotFoundException("User not found");
		}
		return user;
	}

	/**
	 * Fails when WebUtil cannot resolve an application from the request.
	 */
	private Application getApplication(HttpServletRequest request) throws Exception {
		Application application = WebUtil.getApplication(request);
		if (application == null) {
			throw new ApplicationNotFoundException("Application or application identifier not found");
		}
		return application;
	}

	/**
	 * True when the cache already holds an entry for this registry, which lets process deliver
	 * without a new charge.
	 */
	private boolean checkBillingCache(BillingRegistry billingRegistry) {
		return BillingCache.getInstance().hasRegistry(billingRegistry);
	}

	/**
	 * No resources are held, so there is nothing to release.
	 */
	public void terminate() {
		// nothing to do
	}

}
