-- Sample data for the example and the tests (stand-in for a deployment's own catalogs):
-- members, the fixed receiver 00000 among them, and message types, one without a fixed size.
INSERT INTO MEMBERS (COD, DESCRIPTION, MAIL, INTERNALMEMBER) VALUES ('00000', 'Receptor fijo XCEFile', 'xcefile@xcefile.example', 'S');
INSERT INTO MEMBERS (COD, DESCRIPTION, MAIL, INTERNALMEMBER) VALUES ('00001', 'Miembro interno de ejemplo', 'interno@miembro.example', 'S');
INSERT INTO MEMBERS (COD, DESCRIPTION, MAIL, INTERNALMEMBER) VALUES ('00002', 'Miembro externo de ejemplo', 'externo@otro.example', 'N');
INSERT INTO MESSAGESTYPES (COD, DESCRIPTION, SIZEMSG) VALUES ('SP', 'Mensaje SP de 40 caracteres', 40);
INSERT INTO MESSAGESTYPES (COD, DESCRIPTION, SIZEMSG) VALUES ('LIBRE', 'Mensaje de longitud libre', -1);
COMMIT;
