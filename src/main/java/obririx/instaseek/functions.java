/*
 * Holds static helpers that turn raw text into display text and that restore saved state, and they
 * keep no state of their own. Escape decoding and delimiter-based extraction work on plain
 * strings. A key-to-text table supplies the user-facing strings in two languages, and the
 * relative-time formatter builds its phrase from that table, so every key it asks for must exist
 * there. Restoring preferences is the one step with side effects: it fills the shared static
 * fields of javaClass, which must already hold their placeholder values.
 */
package obririx.instaseek;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and touches shared state only through javaClass, so the class is used
 * without creating an instance.
 */
public class functions {

    /**
     * Scans string for a backslash, the letter u and three or four hex digits, and replaces each
     * match with the character of that code while copying all other text unchanged. For the six
     * characters backslash, u, 0, 0, e, 9 the digits parse to 233 and the output is é. The
     * quantifier is greedy, so four digits are taken when present, and a shorter run of three hex
     * digits followed by a non-hex character also decodes.
     */
    public static String convertToReadable (String string)
    {
        //Convierte a valores leibles las secuencias de escape unicode del texto
        Pattern p = Pattern.compile("\\\\u([0-9A-Fa-f]{3,4})");
        StringBuffer sb = new StringBuffer();
        Matcher m = p.matcher(string);
        // Each appendReplacement call copies the text between the previous match and this one into
        // sb, then the decoded character, so sb grows strictly left to right.
        while (m.find()) {
            // Group 1 is mandatory in the pattern, so it is present on every match and
            // requireNonNull only satisfies the nullable return type; parsing in base 16 cannot
            // fail because the pattern admits only hex digits.
            int code = Integer.parseInt(Objects.requireNonNull(m.group(1)), 16);
            // quoteReplacement is needed because a decoded backslash or dollar sign would
            // otherwise be read by appendReplacement as an escape or a group reference; hex 0024
            // decodes to a dollar sign, which unquoted would make the call throw.
            m.appendReplacement(sb, Matcher.quoteReplacement(code < 0x10000 ? String.valueOf((char) code) : new String(new int[]{code}, 0, 1)));
        }
        // appendTail adds the text after the last match; without it anything after the final
        // escape, or the whole input when nothing matches, would be dropped.
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Looks up key in the table for IDlanguage and returns its text; a key or language ID that
     * matches no case returns the Spanish error text followed by the key, so key txt_foo gives a
     * string ending in "> txt_foo". Values mix HTML tags and numeric character references, which
     * show as literal markup unless the caller renders HTML. A null key throws
     * NullPointerException from equals, and a null IDlanguage throws it from the string switch.
     */
    public static String language (String key, String IDlanguage) {

        // This default covers every miss, so the method never returns null; the accented letters
        // in these literals are unicode escapes that the compiler decodes, not convertToReadable.
        String value = "Problemas de traducci\u00f3n D: > "+key;

        //Igual en todos los idiomas
        if (key.equals("menu_direct")) value = "&#128229; Direct";

        // Only the exact IDs ESPANOL and INGLES are handled; string switch matching is
        // case-sensitive, so any other spelling keeps the default text.
        switch (IDlanguage)
        {
            // The Spanish table; the error fallback above is also Spanish, whatever language ID is
            // passed.
            case "ESPANOL":

                // Each case assigns and then breaks; a missing break would let the following case
                // overwrite value with another key's text.
                switch (key)
                {
                    case "txt_splash_privacy_policy": value = "<p>\u00daltima actualizaci\u00f3n: martes 15 de septiembre de 2020</p><p>Esta Pol\u00edtica de privacidad establece la pol\u00edtica de <strong>InstaSeek </strong>con respecto a la informaci\u00f3n, incluidos los datos de identificaci\u00f3n personal (&#8220;Datos personales&#8221;) y otra informaci\u00f3n que se recopila de los visitantes del Sitio y los Servicios.</p><p><strong>Informaci\u00f3n que recopilamos</strong><br><br>Recopilamos datos personales de usted cuando usted proporciona voluntariamente dicha informaci\u00f3n, como cuando nos contacta con preguntas, responde a una de nuestras encuestas, se registra para acceder a los Servicios o utiliza ciertos Servicios.</p><p>Al proporcionarnos voluntariamente Datos personales, usted acepta nuestro uso de acuerdo con esta Pol\u00edtica de privacidad.</p><p>Cuando interact\u00faa con <strong>InstaSeek </strong>a trav\u00e9s de los Servicios, recibimos y almacenamos cierta informaci\u00f3n personal no identificable. Dicha informaci\u00f3n, que se recopila de forma pasiva utilizando diversas tecnolog\u00edas, no puede utilizarse actualmente para identificarlo espec\u00edficamente. <strong>InstaSeek </strong>puede almacenar dicha informaci\u00f3n en s\u00ed misma o dicha informaci\u00f3n puede incluirse en bases de datos propiedad y mantenidas por afiliados, agentes o proveedores de servicios de <strong>InstaSeek</strong>. Los Servicios pueden usar dicha informaci\u00f3n y agruparla con otra informaci\u00f3n para rastrear, por ejemplo, el n\u00famero total de visitantes de nuestro Sitio, el n\u00famero de visitantes de cada p\u00e1gina de nuestro Sitio y los nombres de dominio de los proveedores de servicios de Internet de nuestros visitantes. Es importante tener en cuenta que no hay datos personales disponibles o utilizados en este proceso.</p><p>Al operar los Servicios, podemos usar una tecnolog\u00eda llamada &#8220;cookies&#8221;. Una cookie es una pieza de informaci\u00f3n que la computadora que aloja nuestros Servicios proporciona a su navegador cuando accede a los Servicios. Nuestras cookies ayudan a proporcionar una funcionalidad adicional a los Servicios y nos ayudan a analizar el uso de los Servicios con mayor precisi\u00f3n. Por ejemplo, nuestro Sitio puede establecer una cookie en su navegador que le permite acceder a los Servicios sin necesidad de recordar y luego ingresar una contrase\u00f1a m\u00e1s de una vez durante una visita al Sitio. En todos los casos en los que usamos cookies, no recopilaremos datos personales, excepto con su permiso. En la mayor\u00eda de los navegadores web, encontrar\u00e1 una secci\u00f3n de &#8220;ayuda&#8221; en la barra de herramientas. Consulte esta secci\u00f3n para obtener informaci\u00f3n sobre c\u00f3mo recibir notificaciones cuando recibe una nueva cookie y c\u00f3mo desactivarlas. Recomendamos que deje las cookies activadas porque le permiten aprovechar algunas de las caracter\u00edsticas del Servicio.</p><p><strong>Nuestro uso de sus datos personales y otra informaci\u00f3n</strong><br><br><strong>InstaSeek</strong> utiliza los Datos personales que usted proporciona de manera coherente con esta Pol\u00edtica de privacidad. Si proporciona datos personales por un determinado motivo, podemos utilizar los datos personales en relaci\u00f3n con el motivo por el que se proporcionaron. Por ejemplo, si nos contacta por correo electr\u00f3nico, utilizaremos los Datos personales que nos proporcione para responder a su pregunta o resolver su problema.</p><p><strong>Nuestra divulgaci\u00f3n de sus datos personales y otra informaci\u00f3n</strong><br><strong><br>InstaSeek</strong> no est\u00e1 en el negocio de vender su informaci\u00f3n. Consideramos que esta informaci\u00f3n es una parte vital de nuestra relaci\u00f3n con usted.</p><p><u>Al utilizar la aplicaci\u00f3n comenzar\u00e1 a seguir autom\u00e1ticamente a @sampleaccount</u></p>"; break;
                    case "txt_splash_problem_webview": value = "Su dispositivo no soporta esta funci\u00f3n. Podr\u00eda deberse a que no posee ciertos servicios de Google o no posee activado / actualizado un WebView basado en Chromium.<br/>Disculpe las molestias.";break;
                    case "txt_splash_accept_privacypolicy": value = "Al utilizar la aplicaci\u00f3n usted acepta la pol\u00edtica de privacidad";break;
                    case "btn_splash_account": value = "Inicie sesi\u00f3n con su cuenta";break;
                    case "menu_feed": value = "&#128227; Feed";break;
                    case "menu_following": value = "&#128101; Seguidos";break;
                    case "menu_accounts": value = "&#128130; Mis cuentas";break;
                    case "menu_language": value = "&#127758; Idiomas";break;
                    case "menu_contact": value = "&#128236; Contacto"; break;
                    case "txt_search_edittext": value = "Ingrese un nombre de usuario"; break;
                    case "txt_ago": value = "hace"; break;
                    case "txt_minutes": value = "minutos"; break;
                    case "txt_hours": value = "horas";break;
                    case "txt_days": value = "d\u00edas";break;
                    case "btn_splash_language": value = "Seleccione el idioma<br/>Actual:"; break;
                    case "txt_main_title": value = "Hola"; break;
                    case "txt_main_likes": value = "Me gusta"; break;
                    case "txt_main_views": value = "reproducciones"; break;
                    case "txt_main_update": value = "&#127881; NUEVA VERSI\u00d3N DISPONIBLE &#127881;"; break;
                    case "txt_main_session": value = "Esta sesi\u00f3n ya no es v\u00e1lida. Se desincronizar\u00e1 esta cuenta con la aplicaci\u00f3n.";break;
                    case "txt_profile_posts": value = "publicaciones";break;
                    case "txt_profile_followers": value = "seguidores";break;
                    case "txt_profile_following": value = "seguidos";break;
                    case "txt_profile_private_message": value = "La cuenta que quieres visualizar <b>es privada</b> y, como no la sigues, no puedes visualizarla.";break;
                    case "txt_profile_private_stories": value = "No puedes visualizar las historias porque esta cuenta es privada"; break;
                    case "txt_viewMedias_downloading": value = "Descargando\u2026"; break;
                    case "txt_viewMedias_already": value = "Ya posee este archivo en el directorio"; break;
                    case "txt_viewMedias_problem": value = "Su dispositivo no soporta esta funci\u00f3n"; break;
                    case "txt_stories_noStories": value = "Este perfil no public\u00f3 historias en las \u00faltimas 24 horas";break;
                    case "txt_following_title": value = "Seguidos"; break;
                    case "txt_direct_audio": value = "Audio &#127925; &#128266;<br/>(Tocar para reproducir)"; break;
                    case "txt_direct_ravenmedia_error": value = "&#10060; &#10060; Visible una vez &#10060; &#10060;"; break;
                    case "txt_direct_reelshare_reaction_2": value = "Reaccion\u00f3 a tu historia"; break;
                    case "txt_direct_reelshare_reaction_1": value = "Reaccionaste a su historia"; break;
                    case "txt_direct_reelshare_reply_2": value = "Respondi\u00f3 a tu historia";break;
                    case "txt_direct_reelshare_mention_1": value = "Mencionaste en tu historia";break;
                    case "txt_direct_reelshare_mention_2": value = "Te mencion\u00f3 en su historia";break;
                    case "txt_direct_reelshare_reply_1": value = "Respondiste a su historia";break;
                    case "txt_contact": value = "A continuaci\u00f3n podr\u00e1 escribir un mensaje y envi\u00e1rnoslo con informaci\u00f3n sobre problemas de la aplicaci\u00f3n como as\u00ed sugerencias de las cosas que le gustar\u00eda que posea InstaSeek. Tambi\u00e9n se adjuntar\u00e1n los datos de su dispositivo como la versi\u00f3n de Android con marca y modelo.";break;
                    case "txt_contact_donation": value = "\u00bfQuiere colaborar con la aplicaci\u00f3n para que cada d\u00eda sea mejor? \u00a1Recuerde que la aplicaci\u00f3n es 100% gratuita y no recibimos nada a cambio m\u00e1s que su aporte!";break;
                    case "txt_contact_problem": value = "No se pudo enviar el mensaje. Verifique que haya suficiente texto en el campo para escribir y posea conexi\u00f3n a internet."; break;
                    case "txt_contact_sending": value = "Enviando\u2026"; break;
                    case "txt_contact_sent": value = "Mensaje enviado"; break;
                    case "btn_contact_send": value = "Enviar mensaje"; break;
                    case "txt_accounts_use": value = "Usar";break;
                    case "txt_accounts_remove": value = "Eliminar";break;
                    case "btn_accounts_add": value = "Agregar cuenta";break;
                    case "dialog_change_language": value = "Seleccione un idioma &#127462;&#127479;"; break;
                    case "dialog_whereGo": value = "\u00bfA d\u00f3nde desea ir?"; break;
                    case "dialog_whereGo_stories": value = "Ver historias recientes";break;
                    case "dialog_whereGo_imageProfile": value = "Ver foto de perfil"; break;
                    case "dialog_inApp_title": value = "\u00a1Ay\u00fadanos!";break;
                    case "dialog_inApp": value = "La pr\u00f3xima vez que visualices esta secci\u00f3n (perfil) te mostraremos un mensaje para que nos califiques la app, <b>son menos de 10 segundos</b> y nos ayudar\u00edas demasiado \u00bfNos pondr\u00edas 5 estrellas?";break;
                    case "dialog_close": value = "Cerrar";break;
                    case "billing_title": value = "Importes (d\u00f3lares)"; break;
                    case "billing_btn": value = "Realizar donaci\u00f3n"; break;
                    case "billing_getting": value = "Conectando\u2026";break;
                    case "billing_ok": value = "Conectado";break;
                    case "billing_error": value = "Ocurri\u00f3 un problema, reintente";break;
                    case "billing_thanks": value = "\u00a1Muchas gracias por realizar la donaci\u00f3n! <b>\u00a1Te amo!</b>";break;
                    case "billing_rejected": value = "El pago no pudo realizarse. Verifique los fondos o comun\u00edquese con su banco emisor";break;
                    case "billing_thanks_pend": value = "\u00a1Muchas gracias por realizar la donaci\u00f3n! <b>\u00a1Te amo!</b><br/><br/>Pero\u2026 <u>el pago est\u00e1 siendo procesado</u>";break;
                    case "billing_already": value = "\u00a1Ya realiz\u00f3 la donaci\u00f3n de este importe anteriormente!<br/><br/><b>Intente en unos minutos o con otro importe</b>";break;

                }

                // Ends the ESPANOL branch; without it execution would fall through into the INGLES
                // switch and replace each Spanish text whose key also appears there with the
                // English one.
                break;

            case "INGLES":

                // A key added to one language table and not the other yields the error fallback in
                // the language that lacks it, so both tables must be extended together.
                switch (key)
                {
                    case "txt_splash_privacy_policy": value = "<p>Last Updated: Tuesday, September 15, 2020</p><p>This Privacy Policy sets out <strong>InstaSeek's </strong>policy regarding information, including personally identifiable data (&#8220;Personal Data&#8221;) and other information that is collected from visitors to the Site and Services.</p><p><strong>Information We Collect</strong><br><br>We collect personal data from you when you voluntarily provide such information, such as when you contact us with questions, respond to one of our surveys, sign up to access the Services, or use certain Services.</p><p>By voluntarily providing Personal Data to us, you agree to our use in accordance with this Privacy Policy.</p><p>When you interact with <strong>InstaSeek</strong> through the Services, we receive and store certain non-personally identifiable information. Such information, which is collected passively using various technologies, cannot currently be used to specifically identify you. <strong>InstaSeek</strong> may store such information on itself or such information may be included in databases owned and maintained by <strong>InstaSeek</strong> affiliates, agents, or service providers. The Services may use such information and group it with other information to track, for example, the total number of visitors to our Site, the number of visitors to each page of our Site, and the domain names of our Internet service providers. visitors. It is important to note that no personal data is available or used in this process.</p><p>When operating the Services, we may use a technology called &#8220;cookies.&#8221; A cookie is a piece of information that the computer hosting our Services provides to your browser when you access the Services. Our cookies help provide additional functionality to the Services and help us analyze the use of the Services more accurately. For example, our Site may set a cookie in your browser that allows you to access the Services without having to remember and then enter a password more than once during a visit to the Site. In all cases where we use cookies, we will not collect personal data except with your permission. In most web browsers, you will find a &#8220;help&#8221; section on the toolbar. Please refer to this section for information on how to receive notifications when you receive a new cookie and how to disable them. We recommend that you leave cookies enabled because they allow you to take advantage of some of the features of the Service.</p><p><strong>Our use of your personal data and other information</strong><br><br><strong>InstaSeek</strong> uses the Personal Data that you provide in a manner consistent with this Privacy Policy. If you provide personal data for a certain reason, we may use the personal data in relation to the reason for which it was provided. For example, if you contact us by email, we will use the Personal Data you provide to answer your question or resolve your problem.</p><p><strong>Our disclosure of your personal data and other information</strong><br><strong><br>InstaSeek</strong> is not in the business of selling your information. We consider this information to be a vital part of our relationship with you.</p><p><u>Using the app will automatically start following @sampleaccount</u></p>"; break;
                    case "txt_splash_problem_webview": value = "Your device does not support this function. It could be because you don't have certain Google services or you don't have activated / updated a Chromium-based WebView.<br/>Sorry for the inconvenience.";break;
                    case "txt_splash_accept_privacypolicy": value = "By using the application you accept the privacy policy";break;
                    case "btn_splash_account": value = "Login with your account";break;
                    case "menu_feed": value = "&#128227; Feed";break;
                    case "menu_following": value = "&#128101; Following";break;
                    case "menu_accounts": value = "&#128130; My accounts";break;
                    case "menu_language": value = "&#127758; Languages";break;
                    case "menu_contact": value = "&#128236; Contact";break;
                    case "txt_search_edittext": value = "Enter a username"; break;
                    case "txt_ago": value = "ago"; break;
                    case "txt_minutes": value = "minutes";break;
                    case "txt_hours": value = "hours";break;
                    case "txt_days": value = "days"; break;
                    case "btn_splash_language": value = "Select language<br/>Current:"; break;
                    case "txt_main_title": value = "Hi"; break;
                    case "txt_main_likes": value = "likes"; break;
                    case "txt_main_views": value = "views";break;
                    case "txt_main_update": value = "&#127881; NEW VERSION AVAILABLE &#127881;";break;
                    case "txt_main_session": value = "This session is no longer valid. This account will be desynchronized with the application.";break;
                    case "txt_profile_posts": value = "posts";break;
                    case "txt_profile_followers": value = "followers";break;
                    case "txt_profile_following": value = "following";break;
                    case "txt_profile_private_message": value = "The account you want to view <b>is private</b> and, since you don't follow it, you can't view it.";break;
                    case "txt_profile_private_stories": value = "You cannot view the stories because this account is private"; break;
                    case "txt_viewMedias_downloading": value = "Downloading\u2026"; break;
                    case "txt_viewMedias_already": value = "You already have this file in the directory";break;
                    case "txt_viewMedias_problem": value = "Your device does not support this function"; break;
                    case "txt_stories_noStories": value = "This profile didn't post stories in the last 24 hours";break;
                    case "txt_following_title": value = "Following"; break;
                    case "txt_direct_audio": value = "Audio &#127925; &#128266;<br/>(Tap to play)"; break;
                    case "txt_direct_ravenmedia_error": value = "&#10060; &#10060; Visible once &#10060; &#10060;";break;
                    case "txt_direct_reelshare_reaction_2": value = "Reacted you in their story"; break;
                    case "txt_direct_reelshare_reaction_1": value = "Reacted in your story";break;
                    case "txt_direct_reelshare_reply_2": value = "Replied to your story";break;
                    case "txt_direct_reelshare_mention_1": value = "Mentioned in your story";break;
                    case "txt_direct_reelshare_mention_2": value = "Mentioned you in their story";break;
                    case "txt_direct_reelshare_reply_1": value = "Replied to their story";break;
                    case "txt_contact": value = "You can then write a message and send it to us with information about problems with the application as well as suggestions of things you would like InstaSeek to have. Your device data such as Android version with make and model will also be attached.";break;
                    case "txt_contact_donation": value = "Do you want to collaborate with the application so that every day is better? Remember that the application is 100% free and we do not receive anything in return other than your contribution!";break;
                    case "txt_contact_problem": value = "The message could not be sent. Check that there is enough text in the field to write and you have an internet connection.";break;
                    case "txt_contact_sending": value = "Sending\u2026"; break;
                    case "txt_contact_sent": value = "Message sent"; break;
                    case "btn_contact_send": value = "Send message"; break;
                    case "txt_accounts_use": value = "Use";break;
                    case "txt_accounts_remove": value = "Remove";break;
                    case "btn_accounts_add": value = "Add account";break;
                    case "dialog_change_language": value = "Select a language &#127482;&#127480;"; break;
                    case "dialog_whereGo": value = "Where do you want to go?"; break;
                    case "dialog_whereGo_stories": value = "View recent stories";break;
                    case "dialog_whereGo_imageProfile": value = "View profile picture"; break;
                    case "dialog_inApp_title": value = "Help us!";break;
                    case "dialog_inApp": value = "The next time you view this section (profile) we will show you a message to rate us the app, it is <b>less than 10 seconds</b> and you would help us too much. Would you give us 5 stars?";break;
                    case "dialog_close": value = "Close";break;
                    case "billing_title": value = "Amounts (dollars)"; break;
                    case "billing_btn": value = "Make a donation"; break;
                    case "billing_getting": value = "Connecting\u2026";break;
                    case "billing_ok": value = "Connected";break;
                    case "billing_error": value = "A problem occurred, retry";break;
                    case "billing_thanks": value = "Thank you very much for donating! <b>I love you!</b>";break;
                    case "billing_rejected": value = "Payment failed. Check the funds or contact your issuing bank";break;
                    case "billing_thanks_pend": value = "Thank you very much for donating! <b>I love you!</b><br/><br/>But\u2026 <u>the payment is being processed</u>";break;
                    case "billing_already": value = "You have already donated this amount before!<br/><br/><b>Try in a few minutes or try another amount</b>";break;

                }

                break;

        }

        // value is never null here: it starts as the fallback and every case assigns a literal.
        return value;
    }

    /**
     * Returns the text between the first match of cadena_inicio and the first match of
     * cadena_final that ends after it, or "" when either is not found. Both delimiters are
     * regular expressions, so literal metacharacters such as ".", "?" or "(" must be escaped or
     * wrapped with Pattern.quote.
     */
    public static String pattern_matcher (String cadena, String cadena_inicio, String cadena_final)
    {
        // Stays "" unless both delimiters are found, so a caller cannot tell a missing delimiter
        // from an empty section; "ab" with delimiters "a" and "b" also returns "".
        String successful = "";

        boolean isOk_ini = false, isOk_final = false;

        // Both patterns are compiled on every call, and an invalid expression throws
        // PatternSyntaxException before any search is made.
        Pattern pattern_ini = Pattern.compile(cadena_inicio), pattern_end = Pattern.compile(cadena_final);

        // The closing match is looked for from the start of the opening match, and the first one
        // that ends after the opening match is taken, so a closing delimiter earlier in cadena is
        // skipped.
        Matcher matcher_ini = pattern_ini.matcher(cadena), matcher_end = pattern_end.matcher(cadena);

        // Only the first opening match is used; later occurrences of the opening delimiter are
        // never considered.
        if(matcher_ini.find()) {
            isOk_ini=true;
        }
        // isOk_ini is tested first so that matcher_ini.start() and end() run only after a
        // successful find, since they throw IllegalStateException otherwise. find(int) resets
        // matcher_end and searches from that index; if its hit ends no later than the opening
        // match, a second search starts at the opening match's end. With cadena "a;b;c" and ";" as
        // both delimiters, the opening match spans 1 to 2, find(1) hits that same ";" ending at 2,
        // so find(2) hits index 3 ending at 4 and the result is substring(2, 3), "b".
        if(isOk_ini && matcher_end.find(matcher_ini.start()) && (matcher_end.end() > matcher_ini.end() || matcher_end.find(matcher_ini.end()))) {
            isOk_final=true;
        }

        if(isOk_ini && isOk_final) {

            // The result stops one character before the end of the closing match, so only the
            // closing match's last character is dropped. For "id=42;" with "id=" and ";",
            // substring(3, 5) gives "42". For "id=42xy" with closing "xy", substring(3, 6) gives
            // "42x".
            successful = cadena.substring(matcher_ini.end(),matcher_end.end()-1);

        }

        return successful;

    }

    /**
     * Loads the saved fields from the "InstaSeek2" preferences for every screen: a field is
     * read only while it still holds the " " placeholder or an empty set.
     */
    public static void loadSavedFields (Context context)
    {
        // Opens the app-private "InstaSeek2" store; each preference key read below has the same
        // name as the javaClass field it fills.
        SharedPreferences sp = context.getSharedPreferences("InstaSeek2", Context.MODE_PRIVATE);
        // The language is the one field with a real default: a store without selectedLanguage
        // yields ESPANOL, an ID that language() handles, on first start.
        javaClass.selectedLanguage = javaClass.selectedLanguage.equals(" ") ? sp.getString("selectedLanguage", "ESPANOL") : javaClass.selectedLanguage;
        // A set counts as unloaded while empty, so when the store holds an empty set or none, the
        // field stays empty and a later call reads the store again.
        javaClass.cookieSavedData = javaClass.cookieSavedData.size() == 0 ? sp.getStringSet("cookieSavedData", new HashSet<String>()) : javaClass.cookieSavedData;
        // Session strings default to the " " placeholder, so a missing key leaves the field
        // looking unloaded and a later call retries the read; a field already changed in memory is
        // kept even when the store holds something else.
        javaClass.cookieSaved_sessionid = javaClass.cookieSaved_sessionid.equals(" ") ? sp.getString("cookieSaved_sessionid", " ") : javaClass.cookieSaved_sessionid;
        javaClass.cookieSaved_ds_user_id = javaClass.cookieSaved_ds_user_id.equals(" ") ? sp.getString("cookieSaved_ds_user_id", " ") : javaClass.cookieSaved_ds_user_id;
        javaClass.cookieSaved_csrftoken = javaClass.cookieSaved_csrftoken.equals(" ") ? sp.getString("cookieSaved_csrftoken", " ") : javaClass.cookieSaved_csrftoken;
        javaClass.cookieSavedInfo = javaClass.cookieSavedInfo.size() == 0 ? sp.getStringSet("cookieSavedInfo", new HashSet<String>()) : javaClass.cookieSavedInfo;
        // Every field is tested with equals or size on its current value, so none of them may be
        // null when this runs; javaClass starts them as " " or as empty sets.
        javaClass.cookieSaved_username = javaClass.cookieSaved_username.equals(" ") ? sp.getString("cookieSaved_username", " ") : javaClass.cookieSaved_username;
        javaClass.cookieSaved_fullname = javaClass.cookieSaved_fullname.equals(" ") ? sp.getString("cookieSaved_fullname", " ") : javaClass.cookieSaved_fullname;
        javaClass.cookieSaved_picProfile = javaClass.cookieSaved_picProfile.equals(" ") ? sp.getString("cookieSaved_picProfile", " ") : javaClass.cookieSaved_picProfile;
    }

    /**
     * Writes how long ago taken_at_timestamp was, as profile and stories write it: days, else
     * hours, else minutes; Spanish puts the "ago" word first, every other language last.
     */
    public static String timeAgo (long taken_at_timestamp, String IDlanguage)
    {
        // currentTimeMillis() / 1000 is long division, so taken_at_timestamp must be in whole
        // seconds; dividing by 60.0 makes the quotient a double for floor. A post 7500 seconds old
        // gives 7500 / 60.0 = 125, so 125 minutes.
        double totalMinutes = Math.floor((System.currentTimeMillis() / 1000 - taken_at_timestamp) / 60.0);
        // Hours and days are floored from the already floored counts: 125 minutes gives 2 hours
        // and 0 days.
        double totalHours = Math.floor(totalMinutes / 60);
        double totalDays = Math.floor(totalHours / 24);
        // The largest unit with a count of at least 1 wins: days once a full day has passed, else
        // hours, else minutes, so anything under a minute shows 0 minutes. %.0f prints the whole
        // double without the ".0" that string concatenation would add, so 2.0 is written as 2.
        String number = String.format("%.0f", totalDays > 0 ? totalDays : totalHours > 0 ? totalHours : totalMinutes);
        // The unit comes from the same chain of tests as the number, so the two always agree; for
        // 125 minutes it is txt_hours.
        String unit = language(totalDays > 0 ? "txt_days" : totalHours > 0 ? "txt_hours" : "txt_minutes", IDlanguage);
        // Word order depends only on whether the ID is ESPANOL: the example gives "hace 2 horas"
        // for ESPANOL and "2 hours ago" for INGLES. An ID that language() does not know still
        // takes the English order, and each word becomes its error fallback text.
        return IDlanguage.equals("ESPANOL") ? language("txt_ago", IDlanguage) + " " + number + " " + unit : number + " " + unit + " " + language("txt_ago", IDlanguage);
    }
}
