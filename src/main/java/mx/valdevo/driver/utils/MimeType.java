package mx.valdevo.driver.utils;

public class MimeType {

    private static String[] extensiones ={
            "doc",
            "dot",
            "docx",
            "dotx",
            "docm",
            "dotm",
            "xls",
            "xlt",
            "xla",
            "xlsx",
            "xltx",
            "xlsm",
            "xltm",
            "xlam",
            "xlsb",
            "pot",
            "ppt",
            "pps",
            "ppa",
            "pptx",
            "potx",
            "ppsx",
            "ppam",
            "pptm",
            "potm",
            "ppsm",
            "mdb",
            "aac",
            "abw",
            "arc",
            "avi",
            "azw",
            "bin",
            "bz",
            "bz2",
            "csh",
            "css",
            "csv",
            "epub",
            "gif",
            "htm",
            "html",
            "ico",
            "ics",
            "jar",
            "jpeg",
            "jpg",
            "js",
            "json",
            "mid",
            "midi",
            "mpeg",
            "mpkg",
            "odp",
            "ods",
            "odt",
            "oga",
            "ogv",
            "ogx",
            "pdf",
            "ppt",
            "rar",
            "rtf",
            "sh",
            "svg",
            "swf",
            "tar",
            "tif",
            "tiff",
            "ttf",
            "vsd",
            "wav",
            "weba",
            "webm",
            "webp",
            "woff",
            "woff2",
            "xhtml",
            "xml",
            "xul",
            "zip",
            "3gp",
            "3g2",
            "7z",
            "mp4",
            "mp3",
            "png",
            "mov",
            "wmv",
            "flv",
            "apk"
    };

    public static String getExtencionFromMime(String mime){
        String extension;
        switch(mime) {
            case "audio/aac":
                extension = "aac";
                break;
            case "application/x-abiword":
                extension = "abw";
                break;
            case "application/octet-stream":
                extension = "arc";
                break;
            case "video/x-msvideo":
                extension = "avi";
                break;
            case "application/vnd.amazon.ebook":
                extension = "azw";
                break;
            case "application/x-bzip":
                extension = "bz";
                break;
            case "application/x-bzip2":
                extension = "bz2";
                break;
            case "application/x-csh":
                extension = "csh";
                break;
            case "text/css":
                extension = "css";
                break;
            case "text/csv":
                extension = "csv";
                break;
            case "application/msword":
                extension = "doc";
                break;
            case "application/epub+zip":
                extension = "epub";
                break;
            case "image/gif":
                extension = "gif";
                break;
            case "text/html":
                extension = "html";
                break;
            case "image/x-icon":
                extension = "ico";
                break;
            case "application/java-archive":
                extension = "jar";
                break;
            case "image/jpeg":
                extension = "jpeg";
                break;
            case "image/jpg":
                extension = "jpg";
                break;
            case "image/png":
                extension = "png";
                break;
            case "application/javascript":
                extension = "js";
                break;
            case "application/json":
                extension = "json";
                break;
            case "audio/midi":
                extension = "midi";
                break;
            case "video/mpeg":
                extension = "mpeg";
                break;
            case "video/mp4":
                extension = "mp4";
                break;
            case "audio/mpeg":
                extension = "mp3";
                break;
            case "application/vnd.apple.installer+xml":
                extension = "mpkg";
                break;
            case "application/vnd.oasis.opendocument.presentation":
                extension = "odp";
                break;
            case "application/vnd.oasis.opendocument.spreadsheet":
                extension = "ods";
                break;
            case "application/vnd.oasis.opendocument.text":
                extension = "odt";
                break;
            case "audio/ogg":
                extension = "oga";
                break;
            case "video/ogg":
                extension = "ogv";
                break;
            case "application/ogg":
                extension = "ogx";
                break;
            case "application/pdf":
                extension = "pdf";
                break;
            case "application/vnd.ms-powerpoint":
                extension = "ppt";
                break;
            case "application/x-rar-compressed":
                extension = "rar";
                break;
            case "application/rtf":
                extension = "rtf";
                break;
            case "application/x-sh":
                extension = "sh";
                break;
            case "image/svg+xml":
                extension = "svg";
                break;
            case "application/x-shockwave-flash":
                extension = "swf";
                break;
            case "application/x-tar":
                extension = "tar";
                break;
            case "image/tiff":
                extension = "tiff";
                break;
            case "font/ttf":
                extension = "ttf";
                break;
            case "application/vnd.visio":
                extension = "vsd";
                break;
            case "audio/x-wav":
                extension = "wav";
                break;
            case "audio/webm":
                extension = "weba";
                break;
            case "video/webm":
                extension = "webm";
                break;
            case "image/webp":
                extension = "webp";
                break;
            case "font/woff":
                extension = "woff";
                break;
            case "font/woff2":
                extension = "woff2";
                break;
            case "application/xhtml+xml":
                extension = "xhtml";
                break;
            case "application/vnd.ms-excel":
                extension = "xls";
                break;
            case "application/xml":
                extension = "xml";
                break;
            case "application/vnd.mozilla.xul+xml":
                extension = "xul";
                break;
            case "application/zip":
                extension = "zip";
                break;
            case "video/3gpp":
                extension = "3gp";
                break;
            case "video/3gpp2":
                extension = "3g2";
                break;
            case "application/x-7z-compressed":
                extension = "7z";
                break;
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                extension = "docx";
                break;
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.template":
                extension = "dotx";
                break;
            case "application/vnd.ms-word.document.macroEnabled.12":
                extension = "docm";
                break;
            case "application/vnd.ms-word.template.macroEnabled.12":
                extension = "dotm";
                break;
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                extension = "xlsx";
                break;
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.template":
                extension = "xltx";
                break;
            case "application/vnd.ms-excel.sheet.macroEnabled.12":
                extension = "xlsm";
                break;
            case "application/vnd.ms-excel.template.macroEnabled.12":
                extension = "xltm";
                break;
            case "application/vnd.ms-excel.addin.macroEnabled.12":
                extension = "xlam";
                break;
            case "application/vnd.ms-excel.sheet.binary.macroEnabled.12":
                extension = "xlsb";
                break;
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                extension = "pptx";
                break;
            case "application/vnd.openxmlformats-officedocument.presentationml.template":
                extension = "potx";
                break;
            case "application/vnd.openxmlformats-officedocument.presentationml.slideshow":
                extension = "ppsx";
                break;
            case "application/vnd.ms-powerpoint.addin.macroEnabled.12":
                extension = "ppam";
                break;
            case "application/vnd.ms-powerpoint.presentation.macroEnabled.12":
                extension = "pptm";
                break;
            case "application/vnd.ms-powerpoint.template.macroEnabled.12":
                extension = "potm";
                break;
            case "application/vnd.ms-powerpoint.slideshow.macroEnabled.12":
                extension = "ppsm";
                break;
            case "application/vnd.ms-access":
                extension = "mdb";
                break;
            default:
                extension = null;
                break;
        }
        return extension;
    }

    public static boolean existsExtencion(String extension){
        boolean extencionExists = false;
        for(String extensionFor:extensiones){
            if(extension.equals(extensionFor)){
                extencionExists=true;
                break;
            }
        }
        return extencionExists;
    }

}
